/*
 * Answer of NetWork.getGiftList: one page of ListsBean rows plus now_page and total_page, all
 * filled by Gson by key name.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * One page of gifts.
 */
public class GiftResult {
    /**
     * Null, not empty, when the JSON has no lists key, since Gson leaves the field at its default.
     */
    private List<ListsBean> lists;
    private int now_page;
    private int total_page;

    public List<ListsBean> getLists() {
        return lists;
    }

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    /**
     * getstatus is 1 once the user holds the code.
     */
    public static class ListsBean {
        /**
         * An int, the same type NetWork.receiveGift takes for its id.
         */
        private int id;
        private String name;
        private String excerpt;
        private int part_num;
        private int percentage;
        private int getstatus;
        private String code;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getExcerpt() {
            return excerpt;
        }

        public int getPart_num() {
            return part_num;
        }

        public int getPercentage() {
            return percentage;
        }

        public int getGetstatus() {
            return getstatus;
        }

        /**
         * Lets a view set getstatus in place; Gson only writes it when a new answer is read.
         */
        public void setGetstatus(int getstatus) {
            this.getstatus = getstatus;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}

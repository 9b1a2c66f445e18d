/*
 * The answer type of both NetWork.getNotice and NetWork.getSysNotice: a code and one DataDTO per
 * notice, filled by Gson by key name.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * Notices of the game, or system messages of one type.
 */
public class NoticeListResult {
    private int code;
    private List<DataDTO> data;

    public int getCode() {
        return code;
    }

    public List<DataDTO> getData() {
        return data;
    }

    /**
     * reading is 1 once the user has read it.
     */
    public static class DataDTO {
        /**
         * An int, the type getGameNoticeRead and getNoticeRead take, so it can be passed to them
         * without conversion.
         */
        private int id;
        private String title;
        private String remark;
        private String createtime;
        private String article_type;
        private String url;
        private int reading;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getRemark() {
            return remark;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getArticle_type() {
            return article_type;
        }

        public String getUrl() {
            return url;
        }

        public int getReading() {
            return reading;
        }

        /**
         * Lets a view change reading in place, e.g. to 1, without fetching the list again.
         */
        public void setReading(int reading) {
            this.reading = reading;
        }
    }
}

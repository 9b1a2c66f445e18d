/*
 * Holds the answer of NetWork.getChargeRecord as Gson fills it: code and balance, then a DataDTO
 * with the page counters and a list of DataDTO1 rows. Field names must stay equal to the JSON
 * keys, since the default Gson in NetWork matches them by name.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * One page of recharge (type "1") or spending (type "0") records, with the coin balance.
 */
public class ChargeRecordReuslt {
    private int code;
    /**
     * A String, so Gson keeps the text whether the JSON sends a string or a number.
     */
    private String balance;
    private DataDTO data;

    public int getCode() {
        return code;
    }

    public String getBalance() {
        return balance;
    }

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        /**
         * 0 when the key is missing.
         */
        private int current_page;
        private int last_page;
        private List<DataDTO1> data;

        public int getCurrent_page() {
            return current_page;
        }

        public int getLast_page() {
            return last_page;
        }

        public List<DataDTO1> getData() {
            return data;
        }

        /**
         * One record: source "0" WeChat, "1" Alipay, "2" platform coins.
         */
        public static class DataDTO1 {
            private String source;
            private String road;
            private String createtime;
            private String num;

            public String getSource() {
                return source;
            }

            public String getRoad() {
                return road;
            }

            public String getCreatetime() {
                return createtime;
            }

            public String getNum() {
                return num;
            }
        }
    }
}

/*
 * Declares only ListsBean, a trade row that Gson fills by key name; the outer class carries no
 * fields.
 */
package com.valnonor.sdk.domain;

/**
 * Trades; only the row bean is read. devicetype 0 is Android, 1 iOS.
 */
public class TradeResult {

    public static class ListsBean {
        private String time;
        /**
         * prices is text, not a number.
         */
        private String prices;
        private String title;
        private String server;
        private String gamename;
        /**
         * No check limits it to 0 or 1; any other number reaches the caller as sent.
         */
        private int devicetype;
        private String pic1;

        public String getTime() {
            return time;
        }

        public String getPrices() {
            return prices;
        }

        public String getTitle() {
            return title;
        }

        public String getServer() {
            return server;
        }

        public String getGamename() {
            return gamename;
        }

        public int getDevicetype() {
            return devicetype;
        }

        public String getPic1() {
            return pic1;
        }
    }
}

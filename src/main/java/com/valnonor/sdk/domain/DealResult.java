/*
 * Answer of NetWork.getdeal: just a list of DataData rows, with no code or page counters, filled
 * by Gson by key name.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * One page of trades.
 */
public class DealResult {
    private List<DataData> data;

    public List<DataData> getData() {
        return data;
    }

    public static class DataData {
        /**
         * id is 0 when the key is missing.
         */
        private int id;
        private String title;
        private String image;
        private String game_name;
        private String server_name;
        /**
         * accumulated_recharge and sell_price are Strings, so Gson keeps their text whether the
         * JSON sends a string or a number.
         */
        private String accumulated_recharge;
        private String sell_price;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getGame_name() {
            return game_name;
        }

        public String getServer_name() {
            return server_name;
        }

        public String getAccumulated_recharge() {
            return accumulated_recharge;
        }

        public String getSell_price() {
            return sell_price;
        }
    }
}

/*
 * Answer of NetWork.getGistList, read by Gson into a code and one DataDTO per gift. Of the row's
 * fields, only receive and code have setters, so a view can update a row in place; the rest change
 * only when a new answer is read.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * Gifts of the game for one tab.
 */
public class GiftListResult {
    private int code;
    private List<DataDTO> data;

    public int getCode() {
        return code;
    }

    public List<DataDTO> getData() {
        return data;
    }

    /**
     * receive and code are the user's: set once the gift is claimed.
     */
    public static class DataDTO {
        private int id;
        private String gift_name;
        private String remark;
        /**
         * residue and number are ints and default to 0 when their keys are missing, so 0 does not
         * tell an absent value from a real zero.
         */
        private int residue;
        private int number;
        private String claim_conditions;
        private String direction;
        private String end_time;
        private String use_range;
        private boolean receive;
        /**
         * Null until the JSON or setCode fills it.
         */
        private String code;

        public int getId() {
            return id;
        }

        public String getGift_name() {
            return gift_name;
        }

        public String getRemark() {
            return remark;
        }

        public int getResidue() {
            return residue;
        }

        public int getNumber() {
            return number;
        }

        public String getClaim_conditions() {
            return claim_conditions;
        }

        public String getDirection() {
            return direction;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getUse_range() {
            return use_range;
        }

        public boolean isReceive() {
            return receive;
        }

        public void setReceive(boolean receive) {
            this.receive = receive;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}

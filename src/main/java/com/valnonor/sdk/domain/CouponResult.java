/*
 * Answer of both NetWork.getCoupon forms, read by Gson: a code and one DataDTO per ticket, each
 * filled by matching its field names to the JSON keys.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * Coupons (type "1") or vouchers (type "0"): those usable for a price, to claim, or held.
 */
public class CouponResult {
    private int code;
    private List<DataDTO> data;

    public int getCode() {
        return code;
    }

    public List<DataDTO> getData() {
        return data;
    }

    /**
     * One coupon. select is the picker's own mark.
     */
    public static class DataDTO {
        private int id;
        private String ticket_name;
        /**
         * deduction_price and meet_price are ints, so a fractional JSON value such as 5.5 makes
         * Gson throw, and NetWork passes that to onFail.
         */
        private int deduction_price;
        private int meet_price;
        private String game_name;
        private String end_time;
        private int inflation_amount;
        /**
         * status and ticket_type stay text, so compare them with equals, e.g.
         * "1".equals(getTicket_type()).
         */
        private String status;
        private String ticket_type;
        private boolean receive;
        /**
         * Gson sets it only when the JSON has a select key; otherwise it starts false and only
         * setSelect changes it.
         */
        private boolean select;

        public int getId() {
            return id;
        }

        public String getTicket_name() {
            return ticket_name;
        }

        public int getDeduction_price() {
            return deduction_price;
        }

        public int getMeet_price() {
            return meet_price;
        }

        public String getGame_name() {
            return game_name;
        }

        public String getEnd_time() {
            return end_time;
        }

        public int getInflation_amount() {
            return inflation_amount;
        }

        public String getStatus() {
            return status;
        }

        public String getTicket_type() {
            return ticket_type;
        }

        public boolean isReceive() {
            return receive;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}

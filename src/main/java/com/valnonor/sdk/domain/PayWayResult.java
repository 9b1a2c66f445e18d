/*
 * Answer of NetWork.getPayWay, which sends coupon_id, ticket_id and price: a code, the ticket
 * counts, member and one DataDTO per pay way, filled by Gson by key name.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * Pay ways for an order, each with what is left to pay after the chosen coupon and voucher.
 */
public class PayWayResult {
    private int code;
    private List<DataDTO> data;
    private int cp_ticket_num;
    private int ticket_num;
    private String member;

    public int getCode() {
        return code;
    }

    public List<DataDTO> getData() {
        return data;
    }

    public int getCp_ticket_num() {
        return cp_ticket_num;
    }

    public int getTicket_num() {
        return ticket_num;
    }

    public String getMember() {
        return member;
    }

    /**
     * pay_type 1 is Alipay, 0 a web page, 2 platform coins. select is the dialog's own mark.
     */
    public static class DataDTO {
        private int pay_type;
        private String name;
        private String icon;
        /**
         * balance is text while receive_balance is a double, so the two are read differently and
         * cannot be compared without parsing.
         */
        private String balance;
        private double receive_balance;
        private double order_price;
        /**
         * Amounts are doubles, so values such as 0.1 are not exact; format them for display
         * instead of comparing with ==.
         */
        private double pay_amount;
        /**
         * Starts false unless the JSON has a select key; setSelect is what changes it.
         */
        private boolean select;

        public int getPay_type() {
            return pay_type;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getBalance() {
            return balance;
        }

        public double getReceive_balance() {
            return receive_balance;
        }

        public double getOrder_price() {
            return order_price;
        }

        public double getPay_amount() {
            return pay_amount;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}

package com.valnonor.sdk.domain;

/**
 * One of the user's coupons; av is 1 when it can be used for the current order.
 */
public class CouponBean {
    private String coupon_money;
    private String pay_money;
    private String name;
    private String gamename;
    private String time;
    private int av;

    public String getCoupon_money() {
        return coupon_money;
    }

    public String getPay_money() {
        return pay_money;
    }

    public String getName() {
        return name;
    }

    public String getGamename() {
        return gamename;
    }

    public String getTime() {
        return time;
    }

    public int getAv() {
        return av;
    }
}

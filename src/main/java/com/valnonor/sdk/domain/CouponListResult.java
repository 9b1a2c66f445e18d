/*
 * Answer of NetWork.getMyCoupon: Gson fills lists, now_page and total_page by key name, and lists
 * stays null, not empty, if its key is absent.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * One page of the user's coupons.
 */
public class CouponListResult {
    private List<CouponBean> lists;
    private int now_page;
    private int total_page;

    public List<CouponBean> getLists() {
        return lists;
    }

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }
}

/*
 * Fills coupon rows in the valnonor_item_coupon layout with the amount, spending threshold, name,
 * game and validity texts.
 */
package com.valnonor.sdk.adapter;

import com.valnonor.sdk.domain.CouponBean;

import java.util.List;

public class CouponAdapter extends BaseListViewAdapter<CouponBean> {

    private boolean pay = false;

    public CouponAdapter() {
        super("valnonor_item_coupon");
    }

    public CouponAdapter(List<CouponBean> data) {
        super(data, "valnonor_item_coupon");
        pay = true;
    }

    @Override
    protected void convert(BaseViewHolder helper, CouponBean item) {
        helper.setText("tv_money", item.getCoupon_money())
                .setText("tv_limit", "满" + item.getPay_money() + "元可用")
                .setText("tv_name", item.getName())
                .setText("tv_game", "适用于" + item.getGamename())
                .setText("tv_time", "有效期：" + item.getTime());
        // With the no-argument constructor pay stays false, so every coupon's bg is selected; the
        // list constructor sets pay, so then only coupons whose av is 1 are selected.
        helper.getView("bg").setSelected(!pay || item.getAv() == 1);
    }
}

package com.valnonor.sdk.window;

import android.content.Context;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.adapter.BaseListViewAdapter;
import com.valnonor.sdk.adapter.CouponAdapter;
import com.valnonor.sdk.util.DimensionUtil;

/**
 * List window titled "my coupons". It shares the generic valnonor_window_list layout with other list
 * windows.
 */
public class MyCouponWindow extends BaseWindow {


    CouponAdapter couponAdapter;
    int page;

    public MyCouponWindow(Context context) {
        super(context);
    }

    @Override
    protected String getLayoutId() {
        return "valnonor_window_list";
    }

    @Override
    protected void init() {
        page = 1;
        ((TextView) (findViewById("tv_title"))).setText("我的抵扣券");
        couponAdapter = new CouponAdapter();
        ListView lv = (ListView) findViewById("lv");
        // Each load-more request from the adapter calls getData again.
        couponAdapter.setOnLoadMoreListener(lv, new BaseListViewAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData();
            }
        });
        int i = DimensionUtil.dp2px(mContext, 5);
        lv.setPadding(i, i, i, i);
        lv.setBackgroundColor(Color.parseColor("#F0EFEF"));
        // With no divider, rows are separated only by the 5dp padding on the grey background.
        lv.setDivider(null);
        lv.setAdapter(couponAdapter);
        couponAdapter.setEmptyView(lv);
        getData();
    }

    private void getData() {

    }

}

/*
 * Shows the user's coupons in a paged list. init() sets page to 1, wires the list's load-more
 * event to getData(), styles the list and requests the first page. Each getData() call asks
 * NetWork for the current page and feeds the result into CouponAdapter, whose load-more state
 * decides whether another page can be asked for.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.adapter.BaseListViewAdapter;
import com.valnonor.sdk.adapter.CouponAdapter;
import com.valnonor.sdk.domain.CouponListResult;
import com.valnonor.sdk.util.DimensionUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.ValnonorCallback;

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
        // init() resets paging, so the list starts from page 1 and its first response replaces the
        // adapter data.
        page = 1;
        ((TextView) (findViewById("tv_title"))).setText("我的抵扣券");
        couponAdapter = new CouponAdapter();
        ListView lv = (ListView) findViewById("lv");
        couponAdapter.setOnLoadMoreListener(lv, new BaseListViewAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData();
            }
        });
        // Five dp of padding on every side, converted to pixels for this screen's density.
        int i = DimensionUtil.dp2px(mContext, 5);
        lv.setPadding(i, i, i, i);
        lv.setBackgroundColor(Color.parseColor("#F0EFEF"));
        lv.setDivider(null);
        lv.setAdapter(couponAdapter);
        couponAdapter.setEmptyView(lv);
        getData();
    }

    private void getData() {
        // Page 1 replaces the list and later pages append; page advances only on success, so a
        // failed page is asked for again by the next load-more.
        NetWork.getInstance().getMyCoupon(page, new ValnonorCallback<CouponListResult>() {
            @Override
            public void onSuccess(CouponListResult response) {
                if (page == 1) {
                    couponAdapter.setNewInstance(response.getLists());
                } else {
                    couponAdapter.addData(response.getLists());
                }
                page++;
                // Once now_page reaches total_page, say 3 of 3, load-more is ended. At 2 of 3 it
                // is only marked complete, so the next load-more asks for page 3.
                if (response.getNow_page() >= response.getTotal_page())
                    couponAdapter.loadMoreEnd();
                else
                    couponAdapter.loadMoreComplete();
            }

            @Override
            public void onFail(Exception e) {
                toast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
                couponAdapter.loadMoreFail();
            }
        });
    }

}

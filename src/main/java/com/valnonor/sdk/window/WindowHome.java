/*
 * Hosts a tabbed panel: a radio group swaps which sub-view's root view sits in the content frame,
 * and notices show first. The gift and notice views call back to refresh the badge counts through
 * getdata. The personal and coupon views call back to swap to each other and record the tab state
 * in type, which the fourth tab reads to pick one of the two. getdata fetches home data and shows
 * or hides the gift and notice badges.
 */
package com.valnonor.sdk.window;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valnonor.sdk.domain.HomeDataResult;
import com.valnonor.sdk.domain.WindowMessage;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.ValnonorCallback;

public class WindowHome extends BaseWindow {
    private RadioGroup radioG;
    private FrameLayout container;
    private RadioButton rad1,rad2,rad3,rad4;
    /**
     * Chooses the fourth tab's content: "1" shows the personal view, any other value the coupon
     * view. It is set by messages from those two views.
     */
    private String type = "1";
    private WindowNotice windowNotice;
    private WindowGiftView windowGiftView;
    private WindowDealView windowDealView;
    private WindowMyView windowMyView;
    private WindowCouponView windowCouponView;
    public WindowHome(Context context) {
        super(context);
    }

    @Override
    protected String getLayoutId() {
        return "valnonor_window_home";
    }

    @Override
    protected void init() {

        findViewById("ll_window").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.e("wsdk","123");
            }
        });

        radioG = findViewById("radioG");
        container = findViewById("content");
        rad1 = findViewById("rad1");
        rad2 = findViewById("rad2");
        rad3 = findViewById("rad3");
        rad4 = findViewById("rad4");

        // This callback reads windowCouponView when it fires, not now, so it resolves even though
        // that field is assigned only in the next statement.
        windowMyView = new WindowMyView((Activity)mContext, new WindowMessage() {
            @Override
            public void sendmessage(String message) {
                type = message;
                container.removeAllViews();
                container.addView(windowCouponView.getRootView());
            }
        });
        windowCouponView = new WindowCouponView((Activity)mContext, new WindowMessage() {
            @Override
            public void sendmessage(String message) {
                type = message;
                container.removeAllViews();
                container.addView(windowMyView.getRootView());
                // Switching from the coupon view back to the personal view also reloads the
                // personal view's data.
                windowMyView.getdata();
            }
        });
        windowNotice = new WindowNotice((Activity)mContext, new WindowMessage() {
            @Override
            public void sendmessage(String message) {
                // Notice and gift views report changes here so the badge counts are fetched again.
                // The gift view sends such a message after a successful claim.
                getdata();
            }
        });
        windowGiftView = new WindowGiftView((Activity)mContext, new WindowMessage() {
            @Override
            public void sendmessage(String message) {
                getdata();
            }
        });
        windowDealView = new WindowDealView((Activity)mContext);
        // Notices are the content shown before any radio change.
        container.addView(windowNotice.getRootView());


        radioG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == rad1.getId()){
                    container.removeAllViews();
                    container.addView(windowNotice.getRootView());
                }
                if (i == rad2.getId()){
                    container.removeAllViews();
                    container.addView(windowGiftView.getRootView());
                }
                // The coupon view refetches each time this tab opens. The personal view is shown
                // with whatever data it already has.
                if (i == rad4.getId()){
                    container.removeAllViews();
                   if (type.equals("1")){
                       container.addView(windowMyView.getRootView());
                   }else {
                       container.addView(windowCouponView.getRootView());
                       windowCouponView.getdata();
                   }

                }
                if (i == rad3.getId()){
                    container.removeAllViews();
                    container.addView(windowDealView.getRootView());
                }
            }
        });

        // Badge counts load once on open and again on each notice or gift message.
        getdata();
    }

    /**
     * Each badge is visible only while its count is above zero, and it shows that count as text: a
     * gift count of 3 shows "3" and 0 hides it. A code other than 20000 toasts the server's
     * message instead, and failures are only logged.
     */
    private void getdata(){
        NetWork.getInstance().gethomedata(new ValnonorCallback<HomeDataResult>() {
            @Override
            public void onSuccess(HomeDataResult response) {
               if (response.getCode() == 20000){
                   TextView tv_gift = findViewById("tv_gift");
                   TextView tv_notice = findViewById("tv_notice");
                   tv_gift.setVisibility(response.getData().getUnclaimed_gift_num() > 0?View.VISIBLE:View.GONE);
                   tv_notice.setVisibility(response.getData().getUnclaimed_activity_num() > 0?View.VISIBLE:View.GONE);
                   tv_notice.setText("" + response.getData().getUnclaimed_activity_num());
                   tv_gift.setText(response.getData().getUnclaimed_gift_num() + "");
               }else {
                   toast(response.getMsg());
               }
            }

            @Override
            public void onFail(Exception e) {
                Logger.msg(e.getMessage());
            }
        });
    }

}

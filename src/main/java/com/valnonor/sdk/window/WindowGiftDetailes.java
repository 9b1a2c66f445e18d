/*
 * Shows one gift's details in a window. The constructor stores the gift record, then fills five
 * text views from its remark, claim conditions, direction, end time and use range, and the back
 * button closes the window.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.view.View;

import com.valnonor.sdk.domain.GiftListResult;

public class WindowGiftDetailes extends BaseWindow {
    private GiftListResult.DataDTO data;
    public WindowGiftDetailes(Context context,GiftListResult.DataDTO dataDTO) {
        super(context);
        this.data = dataDTO;
        // Must stay after the assignment above, because every setText in initView reads from data.
        initView();
    }

    @Override
    protected String getLayoutId() {
        return "valnonor_window_gift";
    }
    @Override
    protected void init() {


    }

    private void initView(){
        findViewById("iv_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               dismiss();
            }
        });
        setText("content",data.getRemark());
        setText("condition",data.getClaim_conditions());
        setText("use",data.getDirection());
        setText("time",data.getEnd_time());
        setText("range",data.getUse_range());
    }
}

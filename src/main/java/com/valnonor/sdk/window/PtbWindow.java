/*
 * Lets the user pick a top-up amount and pay it by WeChat or Alipay. init() builds six preset
 * amount buttons in a grid from data[0..5] and keeps a typed amount in data[6]. select() tracks
 * which of the seven amounts is current in Select and recolors the buttons. The two payment rows
 * toggle iswx, and the submit button calls pay(). pay() sends data[Select] and the payment kind to
 * NetWork and, on code 20000, either opens the returned link in a WebWindow or hands the returned
 * order string to the Alipay SDK on a worker thread.
 */
package com.valnonor.sdk.window;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.valnonor.sdk.domain.AlipayResult;
import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.domain.WindowMessage;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.ThreadPoolManager;
import com.valnonor.sdk.util.ValnonorCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PtbWindow extends BaseWindow implements View.OnClickListener {

    /**
     * true means WeChat and false means Alipay. init() starts it as true to match the WeChat row
     * being preselected.
     */
    private boolean iswx;
    private GridLayout grid;
    private List<TextView> viewdatas;
    /**
     * Seven amounts: indexes 0 to 5 are the preset buttons, and index 6 is the amount typed into
     * edit_ptb.
     */
    private int[] data;
    /**
     * Index into data of the amount to pay, from 0 to 6. Values 0 to 5 also index viewdatas, but 6
     * has no button, which is why select() never reads viewdatas at 6.
     */
    private int Select;
    private LinearLayout lin_wx;
    private LinearLayout lin_zfb;
    private ImageView select_wx;
    private ImageView select_zfb;
    private EditText edit_ptb;
    private TextView charge_record;
    private TextView sumbit;
    private String os;
    private WindowMessage windowMessage;
    private String type;


    public PtbWindow(Context context, WindowMessage windowMessage,String type) {
        super(context,windowMessage);
        this.windowMessage = windowMessage;
        this.type = type;
    }

    @Override
    protected String getLayoutId() {
        return "valnonor_window_ptbcharge";
    }

    @Override
    protected void init() {
        edit_ptb = (EditText) findViewById("edit_ptb");
        lin_wx = (LinearLayout) findViewById("lin_wx");
        lin_zfb = (LinearLayout) findViewById("lin_zfb");
        grid = (GridLayout) findViewById("grid");
        sumbit = (TextView) findViewById("sumbit");
        select_wx = (ImageView) findViewById("select_wx");
        select_zfb = (ImageView) findViewById("select_zfb");
        charge_record = (TextView) findViewById("charge_record");
        charge_record.setOnClickListener(this);
        lin_wx.setOnClickListener(this);
        lin_zfb.setOnClickListener(this);
        sumbit.setOnClickListener(this);
        edit_ptb.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field moves the selection back to the first preset, data[0] = 10,
                // so pay() no longer sends data[6].
                if (edit_ptb.getText().toString().equals("")){
                    select(0);
                    return;
                }
                // The layout keeps the field to 9 digits, so the value stays within an int.
                data[6] = Integer.parseInt(edit_ptb.getText().toString());
                // Typing 25, for example, stores 25 in data[6] and selects index 6, which dims the
                // highlighted preset and leaves no button lit.
                select(6);
            }
        });
        // ll_window taps also go to onClick, which compares the id against the submit, payment and
        // record views only.
        setOnClickListener(this, "ll_window");
        viewdatas = new ArrayList<>();
        data = new int[7];
        // Starts with the first preset (10) and WeChat selected; CrateText() paints button 0
        // highlighted to match.
        Select = 0;
        iswx = true;
        lin_wx.setSelected(true);
        data[0] = 10;
        data[1] = 30;
        data[2] = 50;
        data[3] = 100;
        data[4] = 500;
        data[5] = 1000;
        CrateText();
    }

    private void CrateText() {
        float density = mContext.getResources().getDisplayMetrics().density;
        // Lays the six buttons out as two rows of three: the column is i % 3 and the row is 0 for
        // i below 3, else 1, so i = 4 lands in row 1, column 1. Only the middle column (i % 3 ==
        // 1) gets 17dp side margins, which spaces the three equally weighted columns apart.
        for (int i = 0; i < 6; i++) {
            TextView textView = new TextView(mContext);
            grid.addView(textView);
            GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) textView.getLayoutParams();
            layoutParams.columnSpec = GridLayout.spec(i % 3, 1, 1f);
            if (i < 3) {
                layoutParams.rowSpec = GridLayout.spec(0, 1, 1f);
            } else {
                layoutParams.rowSpec = GridLayout.spec(1, 1, 1f);
            }
            if (i % 3 == 1) {
                layoutParams.leftMargin = (int) (17 * density);
                layoutParams.rightMargin = (int) (17 * density);
            }
            layoutParams.topMargin = (int) (7 * density);
            layoutParams.bottomMargin = (int) (7 * density);
            layoutParams.height = (int) (40 * density);
            textView.setText(data[i] + "元");
            textView.setGravity(Gravity.CENTER);
            layoutParams.setGravity(Gravity.FILL);
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(Color.parseColor("#FF9630"));
            textView.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "valnonor_bg_5dp"));
            textView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#f7f7f7")));
            viewdatas.add(textView);
            // Copied into a final local so each listener keeps its own index; that listener then
            // selects this preset.
            final int a = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(a);
                }
            });

        }
        viewdatas.get(0).setTextColor(Color.parseColor("#ffffff"));
        viewdatas.get(0).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF802F")));
    }


    /**
     * First unhighlights the previous button, unless the previous choice was the typed amount at
     * 6. It then records i and, for 0 to 5, highlights that button; selecting 6 only unhighlights.
     */
    public void select(int i) {
        if (i == 6) {
            if (Select != 6) {
                viewdatas.get(Select).setTextColor(Color.parseColor("#FF802F"));
                viewdatas.get(Select).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#F7F7F7")));
            }
            Select = 6;
        } else {
            if (Select != 6) {
                viewdatas.get(Select).setTextColor(Color.parseColor("#FF802F"));
                viewdatas.get(Select).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#F7F7F7")));
            }
            Select = i;
            viewdatas.get(Select).setTextColor(Color.parseColor("#ffffff"));
            viewdatas.get(Select).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF802F")));
        }
    }

    @Override
    public void onClick(View v) {
        // pay() runs only when checkClick() returns false.
        if (sumbit.getId() == v.getId()) {
            if (!checkClick()) {
                pay();
            }
        }
        if (lin_wx.getId() == v.getId()) {
            // Tapping the method already chosen returns early, so the row images are swapped only
            // on an actual change.
            if (iswx) {
                return;
            }
            iswx = true;
            lin_zfb.setSelected(false);
            lin_wx.setSelected(true);
            select_wx.setImageResource(MResource.getIdByName(mContext, "drawable", "recharge_selection"));
            select_zfb.setImageResource(MResource.getIdByName(mContext, "drawable", "recharge_unchecked1"));
        }
        if (lin_zfb.getId() == v.getId()) {
            if (!iswx) {
                return;
            }
            iswx = false;
            lin_zfb.setSelected(true);
            lin_wx.setSelected(false);
            select_wx.setImageResource(MResource.getIdByName(mContext, "drawable", "recharge_unchecked1"));
            select_zfb.setImageResource(MResource.getIdByName(mContext, "drawable", "recharge_selection"));
        }
        if (v.getId() == charge_record.getId()) {
           // When type is "1", the record window opens on top. Otherwise the tap only closes this
           // window.
           if (type.equals("1")){
               new WindowChargeRecord(mContext, new WindowMessage() {
                   @Override
                   public void sendmessage(String message) {
                   }
               },"2");
           }else {
               dismiss();
           }
        }

    }

    public void pay(){
        // The amount goes as a string, for example "100" when preset 3 is selected, with "0" for
        // WeChat and "1" for Alipay.
        NetWork.getInstance().PtbCharge(data[Select] + "", iswx ? "0" : "1", new ValnonorCallback<Result>() {
            @Override
            public void onSuccess(final Result response) {
                // Only code 20000 continues; any other code shows the server's message. getC() is
                // opened as a page for WeChat and passed to payV2 for Alipay.
                if (response.getZ() == 20000) {
                    if (iswx) {
                        new WebWindow(mContext, "微信支付", response.getC(), true);
                    } else {
                        // payV2 blocks until the Alipay flow ends, so it runs on a pool thread.
                        // mContext must be an Activity for the PayTask cast.
                        ThreadPoolManager.getInstance().addTask(new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask((Activity) mContext);
                                Map<String, String> result = alipay.payV2(response.getC(), true);
                                final AlipayResult payResult = new AlipayResult(result);
                                // Toasts must be shown on the main thread, so the outcome is
                                // posted to the main looper. A result status of "9000" counts as
                                // success, and anything else counts as failure.
                                new Handler(mContext.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if ("9000".equals(payResult.getResultStatus())) {
                                            Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        });
                    }
                } else {
                    toast(response.getB());
                }
            }

            @Override
            public void onFail(Exception e) {
                toast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
            }
        });
    }
}

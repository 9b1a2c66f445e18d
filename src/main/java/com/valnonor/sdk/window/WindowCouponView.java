/*
 * Lists coupons on two tabs and lets the user claim coupons or open an expand action on held ones.
 * rad1 and rad2 set type to "1" or "2", and each change calls getdata(). getdata() asks the server
 * for that tab and attaches the matching adapter when the reply arrives. A claim goes through
 * receive() and reloads the list on success so the claimed row redraws. getdata() runs from the
 * constructor and again on every getRootView() call.
 */
package com.valnonor.sdk.window;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.valnonor.sdk.adapter.BaseListViewAdapter;
import com.valnonor.sdk.domain.AbcResult;
import com.valnonor.sdk.domain.CouponResult;
import com.valnonor.sdk.domain.WindowMessage;
import com.valnonor.sdk.ui.BaseView;
import com.valnonor.sdk.ui.DialogPayCoupon;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.Util;
import com.valnonor.sdk.util.ValnonorCallback;

import java.util.List;

/**
 * Coupon view with two tabs. Type "1" lists coupons to claim through receiveAdapter, and type "2"
 * lists held coupons through adapter, which offers the expand action.
 */
public class WindowCouponView extends BaseView {

    public static DialogPayCoupon.resumeLinener resumeLinener;
    private WindowMessage windowMessage;
    /**
     * The selected tab, "1" or "2". The click listeners read it, and getdata() reads it both when
     * asking and when the reply arrives.
     */
    private String type = "1";
    private RadioGroup RadG;
    private RadioButton rad1;
    private RadioButton rad2;
    private ListView list;
    private ListAdapter adapter;
    private ReceiveAdapter receiveAdapter;

    public WindowCouponView(Activity mContext, WindowMessage windowMessage) {
        super(mContext);
        this.windowMessage = windowMessage;
        findViewById("back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button does nothing itself but send "1" to windowMessage.
                windowMessage.sendmessage("1");
            }
        });
        RadG = (RadioGroup) findViewById("RadG");
        rad1 = (RadioButton) findViewById("rad1");
        rad2 = (RadioButton) findViewById("rad2");
        list = (ListView) findViewById("list");
        type = "1";
        adapter = new ListAdapter(null);
        adapter.addChildClickViewIds("use_coupon");
        adapter.setOnItemChildClickListener(new BaseListViewAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseListViewAdapter adapter1, View view, int position) {
                // Acts only on the held-coupons tab; a coupon with id 42 opens the box page
                // "expansion_ticket&id=42&tab=1".
                if (type.equals("2")) {

                    String boxconfig = "expansion_ticket&id=" + adapter.getItem(position).getId() + "&tab=1";
                    Util.toBox(mContext, boxconfig);
                }
            }
        });
        receiveAdapter = new ReceiveAdapter(null);
        receiveAdapter.addChildClickViewIds("use_coupon");
        receiveAdapter.setOnItemChildClickListener(new BaseListViewAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseListViewAdapter adapter, View view, int position) {
                // Only unclaimed coupons start a claim; tapping one already claimed does nothing.
                if (!receiveAdapter.getData().get(position).isReceive()) {
                    receive(position);
                }
            }
        });
        // receiveAdapter is attached first because type starts at "1".
        list.setAdapter(receiveAdapter);
        RadG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checked id matching neither button leaves type as it was but still reloads.
                if (checkedId == rad1.getId()) {
                    type = "1";
                }
                if (checkedId == rad2.getId()) {
                    type = "2";
                }
                getdata();
            }
        });
        getdata();
    }

    @Override
    protected String getLayoutId() {
        return "window_coupon_view";
    }

    /**
     * The whole list is replaced on every call; there is no paging. The adapter is chosen from
     * type; an answer for a tab switched away from during the request is dropped.
     */
    public void getdata() {
        // The held-coupons list is emptied before every request, whichever tab is asked for.
        adapter.setNewInstance(null);
        final String requested = type;
        NetWork.getInstance().getCoupon(type, new ValnonorCallback<CouponResult>() {
            @Override
            public void onSuccess(CouponResult response) {
                // Codes other than 20000 and failures attach nothing, so the list on screen stays
                // as it was apart from that emptying.
                if (response.getCode() == 20000 && requested.equals(type)) {
                    if (type.equals("2")) {
                        // The adapter is set again on each reply, since a tab switch changes which
                        // of the two the ListView must show.
                        list.setAdapter(adapter);
                        adapter.setNewInstance(response.getData());
                    } else {
                        list.setAdapter(receiveAdapter);
                        receiveAdapter.setNewInstance(response.getData());
                    }
                }
            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }

    private void receive(int select) {
        // The claim is sent with the current type and the chosen row's id turned into a string.
        NetWork.getInstance().Receive(type, receiveAdapter.getItem(select).getId() + "", new ValnonorCallback<AbcResult>() {
            @Override
            public void onSuccess(AbcResult response) {
                if (response.getCode() == 20000) {
                    Toast.makeText(mContext, "领取成功", Toast.LENGTH_SHORT).show();
                    // Reloading refetches the list so the claimed coupon comes back marked as
                    // received; other codes show nothing.
                    getdata();
                }
            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }

    @Override
    public View getRootView() {
        // Each call reloads the data before the root view is handed out, on top of the load the
        // constructor already made.
        super.getRootView();
        getdata();
        return rootView;
    }

    class ReceiveAdapter extends BaseListViewAdapter<CouponResult.DataDTO> {

        public ReceiveAdapter(List<CouponResult.DataDTO> data) {
            super(data, "item_window_coupon1");
        }

        @Override
        protected void convert(BaseViewHolder helper, CouponResult.DataDTO item) {
            // A meet_price of 0 shows "无门槛" in both labels. Otherwise, with meet_price 100 and
            // deduction_price 10, need_money1 reads "满100元可用" and need_money reads "满100减10".
            helper.setText("coupon_money", item.getDeduction_price() + "")
                    .setText("need_money1", item.getMeet_price() == 0 ? "无门槛" : "满" + item.getMeet_price() + "元可用")
                    .setText("need_money", item.getMeet_price() == 0 ? "无门槛" : "满" + item.getMeet_price() + "减" + item.getDeduction_price())
                    .setText("time", "有效期:" + item.getEnd_time())
                    .setText("game_name", item.getGame_name())
                    .getView("coupon_money").setSelected(true);
            // game_name is first set to the possibly null value, then replaced by the fixed text
            // when it is null.
            if (item.getGame_name() == null)
                helper.setText("game_name", "任意游戏可用");
            // Claimed coupons get one background and no button; unclaimed ones get the other
            // background and the "领取" button.
            if (item.isReceive()) {
                helper.setImageResource("container", "bg_item_coupon3");
                helper.setGone("use_coupon", true);
            } else {
                helper.setImageResource("container", "bg_item_coupon4");
                helper.setGone("use_coupon", false);
                helper.setText("use_coupon", "领取");
            }
            // The "over" view shows only under the last row, judged against receiveAdapter's
            // current data size.
            if (helper.getPosition() == receiveAdapter.getData().size() - 1) {
                helper.setGone("over", false);
            } else {
                helper.setGone("over", true);
            }
        }
    }

    class ListAdapter extends BaseListViewAdapter<CouponResult.DataDTO> {

        public ListAdapter(List<CouponResult.DataDTO> data) {
            super(data, "item_window_coupon1");
        }

        @Override
        protected void convert(BaseViewHolder helper, CouponResult.DataDTO item) {
            helper.setText("coupon_money", item.getDeduction_price() + "")
                    .setText("need_money1", item.getMeet_price() == 0 ? "无门槛" : "满" + item.getMeet_price() + "元可用")
                    .setText("need_money", item.getMeet_price() == 0 ? "无门槛" : "满" + item.getMeet_price() + "减" + item.getDeduction_price())
                    .setText("time", "有效期:" + item.getEnd_time())
                    .setText("game_name", item.getGame_name())
                    .getView("coupon_money").setSelected(true);
            if (item.getGame_name() == null)
                helper.setText("game_name", "任意游戏可用");
            // Held coupons always use the same background; only the expand button varies.
            helper.setImageResource("container", "bg_item_coupon3");
            // The "膨胀" button shows only when inflation_amount is 0, status is "0" and ticket_type
            // is "1"; any other combination hides it.
            if (item.getInflation_amount() == 0 && item.getStatus().equals("0") && item.getTicket_type().equals("1")) {
                helper.setGone("use_coupon", false);
                helper.setText("use_coupon", "膨胀");
            } else {
                helper.setGone("use_coupon", true);
            }
            // Same last-row rule as in ReceiveAdapter, checked against adapter's data size.
            if (helper.getPosition() == adapter.getData().size() - 1) {
                helper.setGone("over", false);
            } else {
                helper.setGone("over", true);
            }
        }
    }

}

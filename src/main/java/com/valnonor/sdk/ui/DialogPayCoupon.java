/*
 * Lets the user pick at most one coupon for a given price and type. The list is fetched through
 * NetWork.getCoupon into a ListAdapter, and taps toggle a single selection tracked by Select. The
 * confirm button sends the chosen coupon, or an empty choice, as JSON to WindowMessage and then
 * dismisses. While the dialog is shown, the static resumeLinener lets other code re-run the fetch;
 * it is set in onCreate and cleared on dismiss. A coupon id given to the constructor is
 * preselected once its data arrives.
 */
package com.valnonor.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.adapter.BaseListViewAdapter;
import com.valnonor.sdk.domain.CouponResult;
import com.valnonor.sdk.domain.WindowMessage;
import com.valnonor.sdk.util.DimensionUtil;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.util.Util;
import com.valnonor.sdk.util.ValnonorCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogPayCoupon extends AlertDialog {

    private ListView list;
    private ListAdapter adapter;
    private String price;
    private WindowMessage windowMessage;
    private String type;
    private int width;
    private int height;
    /**
     * Coupon id to preselect after loading; 0 means none.
     */
    private int id = 0;
    /**
     * Index of the selected row in the adapter's data, or -1 for none. It must be reset whenever
     * the data is replaced, since an old index could point past the new list.
     */
    private int Select = -1;

    private TextView title;

    /**
     * Static, so it refers to the most recently created dialog; it is null before onCreate and
     * after dismiss, and a second open dialog would overwrite it.
     */
    public static DialogPayCoupon.resumeLinener resumeLinener;

    protected DialogPayCoupon(Context context, String type, int couponid, String price, WindowMessage windowMessage, int width, int height) {
        super(context, MResource.getStyle(context, "ValnonorDialog"));
        this.price = price;
        this.windowMessage = windowMessage;
        this.type = type;
        this.width = width;
        this.height = height;
        this.id = couponid;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(MResource.getLayoutId(getContext(), "dialog_pay_coupon"));
        resumeLinener = new DialogPayCoupon.resumeLinener() {
            @Override
            public void sendmessage() {
                getdata();
            }
        };
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resumeLinener = null;
            }
        });
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.height = this.height;
        wlp.width = this.width;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // When UConstants.ISLAN is true, the window sits bottom-left and the width argument is
        // replaced by DimensionUtil.getHeight; otherwise it is bottom-centred at the given width.
        if (UConstants.ISLAN) {
            wlp.gravity = Gravity.LEFT | Gravity.BOTTOM;//设置位置
            wlp.width = DimensionUtil.getHeight(getContext());
        } else {
            wlp.gravity = Gravity.BOTTOM;//设置位置
        }
        getWindow().setAttributes(wlp);

        // Starts with no data; getdata at the end of onCreate fills it.
        adapter = new ListAdapter(null);

        findViewById(MResource.getIdByName(getContext(), "id", "iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        title = findViewById(MResource.getIdByName(getContext(), "id", "title"));
        // Only type "0" changes the title; other types keep the title from the layout.
        if (type.equals("0")) {
            title.setText("选择代金券");
        }

        list = findViewById(MResource.getIdByName(getContext(), "id", "list"));
        list.setAdapter(adapter);
        adapter.bindListView(list);
        // Registers the pengzhang child view for the child click listener below, whose jump button
        // opens a box page carrying the id of the coupon at that row.
        adapter.addChildClickViewIds("pengzhang");
        adapter.setOnItemChildClickListener(new BaseListViewAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseListViewAdapter baseAdapter, View view, int position) {
                new BaseDialog(getContext()).setIrrevocable().setContentView("dialog_pengzhang")
                        .setClickListener("close", new BaseDialog.DialogClickListener() {
                            @Override
                            public void onClick(BaseDialog dialog, View view) {
                                dialog.dismiss();
                            }
                        }).setClickListener("jump", new BaseDialog.DialogClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, View view) {
                        Util.toBox(getContext(), "expansion_ticket&id=" + adapter.getItem(position).getId() + "&tab=1");
                    }
                }).show();

            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected row clears it, and tapping another row moves the selection:
                // from -1, tapping 2 selects 2, tapping 4 clears 2 and selects 4, and tapping 4
                // again leaves none.
                if (Select == position) {
                    adapter.getData().get(Select).setSelect(false);
                    Select = -1;
                    adapter.notifyDataSetChanged();
                } else {
                    if (Select != -1) {
                        adapter.getData().get(Select).setSelect(false);
                    }
                    Select = position;
                    adapter.getData().get(Select).setSelect(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        findViewById(MResource.getIdByName(getContext(), "id", "btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, the receiver still gets a message with id 0, an empty
                // name and money "0"; a JSONException is swallowed and the dialog is dismissed
                // either way.
                if (Select == -1) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", 0);
                        jsonObject.put("name", "");
                        jsonObject.put("money", "0");
                        windowMessage.sendmessage(jsonObject.toString());
                    } catch (JSONException e) {
                    }
                    dismiss();
                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", adapter.getData().get(Select).getId());
                        jsonObject.put("name", adapter.getData().get(Select).getTicket_name());
                        jsonObject.put("money", adapter.getData().get(Select).getDeduction_price());
                        windowMessage.sendmessage(jsonObject.toString());
                    } catch (JSONException e) {
                    }
                    dismiss();
                }
            }
        });
        getdata();
    }

    private void getdata() {
        // Empties the list and the selection first so old coupons are not shown or sent during the
        // request. On failure, or a code other than 20000, the list stays empty.
        adapter.setNewInstance(null);
        Select = -1;
        NetWork.getInstance().getCoupon(price, type, new ValnonorCallback<CouponResult>() {
            @Override
            public void onSuccess(CouponResult result) {
                if (result.getCode() == 20000) {
                    adapter.setNewInstance(result.getData());
                    // Scans every coupon for the preselect id; if several match the last one wins,
                    // and if none match Select stays -1.
                    if (id != 0) {
                        for (int a = 0; a < result.getData().size(); a++) {
                            if (id == result.getData().get(a).getId()) {
                                Select = a;
                                result.getData().get(Select).setSelect(true);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }

    /**
     * Binds each coupon to an item_pay_coupon row; the text, images and visibility set depend on
     * the coupon's fields, its selection flag and the dialog's type.
     */
    class ListAdapter extends BaseListViewAdapter<CouponResult.DataDTO> {

        public ListAdapter(List<CouponResult.DataDTO> data) {
            super(data, "item_pay_coupon");
        }

        @Override
        protected void convert(BaseViewHolder helper, CouponResult.DataDTO item) {
            // A meet price of 0 reads as no threshold; otherwise, for meet 100 and deduction 10,
            // the rows read 满100元可用 and 满100减10.
            helper.setText("coupon_money", item.getDeduction_price() + "")
                    .setText("need_money1", item.getMeet_price() == 0 ? "无门槛" : "满" + item.getMeet_price() + "元可用")
                    .setText("need_money", item.getMeet_price() == 0 ? "无门槛" : "满" + item.getMeet_price() + "减" + item.getDeduction_price())
                    .setText("game_name", item.getGame_name())
                    .setText("time", "有效期:" + item.getEnd_time())
                    .getView("coupon_money").setSelected(true);
            // Runs after the chained setText, so a null game name is replaced by the any-game
            // text.
            if (item.getGame_name() == null) {
                helper.setText("game_name", "任意游戏可用");
            }
            helper.getView("need_money").setSelected(true);
            helper.getView("game_name").setSelected(true);
            helper.getView("time").setSelected(true);
            helper.getView("coupon_money").setSelected(true);

            helper.getView("tv_tag").setSelected(true);
            // The base background is set first and then overwritten by one of the two selection
            // images, so the row always ends on a selection image.
            helper.setImageResource("container", "bg_item_coupon");
            if (item.isSelect()) {
                helper.setImageResource("container", "pay_coupon_select1");
            } else {
                helper.setImageResource("container", "pay_coupon_select2");
            }

            if (type.equals("0")){
                // The pengzhang view is shown only for type "0" coupons with inflation amount 0,
                // status "0" and ticket type "1"; it is hidden in every other case.
                if (item.getInflation_amount()==0&&item.getStatus().equals("0")&&item.getTicket_type().equals("1")){
                    helper.setGone("pengzhang", false);
                }else {
                    helper.setGone("pengzhang", true);
                }
            }else {
                helper.setGone("pengzhang", true);
            }

            // The over view is shown only on the last row, compared against the current data size.
            if (helper.getPosition() == adapter.getData().size() - 1) {
                helper.setGone("over", false);
            } else {
                helper.setGone("over", true);
            }
        }
    }

    /**
     * Implemented in onCreate, where sendmessage re-runs getdata.
     */
    public interface resumeLinener {
        //定义抽象方法
        void sendmessage();
    }


}

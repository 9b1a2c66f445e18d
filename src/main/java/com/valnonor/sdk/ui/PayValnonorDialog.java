/*
 * Shows a payment sheet for one order, lets the user pick a pay way, a coupon and a voucher, then
 * places the payment and reports the outcome. onCreate sizes the window, binds the views and asks
 * the server for pay ways with no coupon or voucher. Each coupon or voucher choice re-queries with
 * the new ids. The pay button calls pay(), which branches on the selected pay type: Alipay in the
 * background, a web page followed by order polling, or immediate success. All paths share the
 * Select index, couponid, djqid and paynumber, and end in notifyPayResult, which informs the
 * SDK-wide listener and closes the sheet.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bytedance.applog.game.GameReportHelper;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.adapter.BaseListViewAdapter;
import com.valnonor.sdk.domain.AlipayResult;
import com.valnonor.sdk.domain.OnPayListener;
import com.valnonor.sdk.domain.OrderInfo;
import com.valnonor.sdk.domain.PayCallback;
import com.valnonor.sdk.domain.PayWayResult;
import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.domain.WindowMessage;
import com.valnonor.sdk.util.DimensionUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.ThreadPoolManager;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.util.Util;
import com.valnonor.sdk.util.ValnonorCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 付款的dialog
 */
public class PayValnonorDialog extends AlertDialog implements View.OnClickListener {
    /**
     * Counts failed order queries in retry mode; it is only incremented, in check(BaseDialog,
     * boolean).
     */
    int count = 0;

    private TextView coupon_name;
    private TextView djq_name;
    private RelativeLayout re_cou;
    private RelativeLayout re_djq;
    private RelativeLayout vip_re;

    private LinearLayout container;
    private ListView list;
    private ListAdapter adapter;
    private TextView price;
    private TextView amount;
    private TextView goods_name;
    private TextView goods_name2;
    private TextView tv_coupon;
    private TextView tv_djq;
    private ImageView iv_back;
    private TextView btn;
    private ImageView cou_go;
    private ImageView djq_go;
    /**
     * Index of the chosen pay way in the adapter data; -1 until the first successful pay-way query
     * sets it to 0.
     */
    private int Select = -1;
    /**
     * Voucher id and coupon id, where 0 means none; both are sent to the server as decimal
     * strings.
     */
    private int djqid = 0;
    private int couponid = 0;
    private Activity activity;

    private OnPayListener onPayListener;
    private OrderInfo orderInfo;
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable checkTask;
    /**
     * Names and available counts of vouchers and coupons; the names are shown only once a non-zero
     * id is chosen.
     */
    private String djqname;
    private String couname;
    private int numdjq = 0;
    private int numcou = 0;
    /**
     * Order number from the web pay response, later used to query the order's status.
     */
    private String SDKorderid;
    /**
     * Time of the last accepted pay press, used for the 2-second throttle.
     */
    private long starttime = 0;

    /**
     * Icon cache indexed by list position; getpayWay appends one null slot for each entry it
     * receives.
     */
    private List<Bitmap> bitdata = new ArrayList<>();

    /**
     * constructor
     *
     * @param context context
     */
    public PayValnonorDialog(Activity context, OrderInfo orderInfo, OnPayListener payListener) {
        super(context, MResource.getStyle(context, "ValnonorDialog"));
        this.activity = context;
        this.orderInfo = orderInfo;
        onPayListener = payListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutId(getContext(), "dialog_valnonor_pay"));
        initWindow();
    }

    /**
     * 弹窗基本设置
     */

    private void initWindow() {
        // Removes the decor padding so MATCH_PARENT really fills the window edge to edge.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        // In landscape the sheet is as wide as DimensionUtil.getHeight and anchored bottom-left;
        // in portrait it is full width, content-high and anchored to the bottom.
        if (UConstants.ISLAN) {
            lp.width = DimensionUtil.getHeight(getContext());
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        } else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
        }
        getWindow().setAttributes(lp);
        // The sheet can't be dismissed by back or an outside touch; only iv_back and
        // notifyPayResult close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        //控件初始化

        container = findViewById(MResource.getIdByName(getContext(), "id", "container"));
        djq_name = findViewById(MResource.getIdByName(getContext(), "id", "djq_name"));
        re_cou = findViewById(MResource.getIdByName(getContext(), "id", "re_cou"));
        re_djq = findViewById(MResource.getIdByName(getContext(), "id", "re_djq"));
        coupon_name = findViewById(MResource.getIdByName(getContext(), "id", "coupon_name"));
        vip_re = findViewById(MResource.getIdByName(getContext(), "id", "vip_re"));
        list = findViewById(MResource.getIdByName(getContext(), "id", "list"));
        // The adapter starts with no data; getpayWay supplies the list.
        adapter = new ListAdapter(null);
        list.setAdapter(adapter);
        // Tapping the "tag2" label in a row opens the "ytb" page through Util.toBox.
        adapter.addChildClickViewIds("tag2");
        adapter.setOnItemChildClickListener(new BaseListViewAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseListViewAdapter adapter, View v, int position) {
                Util.toBox(getContext(), "ytb");
            }
        });
        cou_go = findViewById(MResource.getIdByName(activity, "id", "cou_go"));
        djq_go = findViewById(MResource.getIdByName(activity, "id", "djq_go"));
        price = findViewById(MResource.getIdByName(activity, "id", "price"));
        amount = findViewById(MResource.getIdByName(activity, "id", "amount"));
        goods_name = findViewById(MResource.getIdByName(activity, "id", "goods_name"));
        goods_name2 = findViewById(MResource.getIdByName(activity, "id", "goods_name2"));
        tv_coupon = findViewById(MResource.getIdByName(activity, "id", "tv_coupon"));
        tv_djq = findViewById(MResource.getIdByName(activity, "id", "tv_djq"));
        iv_back = findViewById(MResource.getIdByName(activity, "id", "iv_back"));
        btn = findViewById(MResource.getIdByName(activity, "id", "btn"));
        //点击事件绑定
        re_cou.setOnClickListener(this);
        re_djq.setOnClickListener(this);
        btn.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        vip_re.setOnClickListener(this);
        //添加中横线
        price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        //设置价格
        price.setText(orderInfo.getPrice());

        //设置商品名称
        goods_name.setText("购买道具：" + orderInfo.getProductName());
        // The price string is parsed as a double, so "6" is shown as "￥6.0".
        goods_name2.setText("￥" + Double.parseDouble(orderInfo.getPrice()));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //选中项变化时才刷新
                if (Select != position) {
                    adapter.getData().get(position).setSelect(true);
                    adapter.getData().get(Select).setSelect(false);
                    Select = position;
                    adapter.notifyDataSetChanged();
                }

            }
        });
        //默认刷新一次
        getpayWay("0", "0", orderInfo.getPrice());

    }

    /**
     * Asks the server for pay ways and payable amounts for the given coupon id, voucher id and
     * original price. Only code 20000 with a non-empty list changes the UI. A transport failure is
     * told with a toast.
     * Because the Select index is kept, the new list must have an entry at that position.
     */
    private void getpayWay(String couponid, String djqid, String price) {


        NetWork.getInstance().getPayWay(couponid, djqid, price, new ValnonorCallback<PayWayResult>() {
            @Override
            public void onSuccess(PayWayResult response) {
                // Only code 20000 with a non-empty list updates the sheet; other codes are ignored
                // silently.
                if (response.getCode() == 20000) {
                    if (response.getData().size() == 0) {
                        return;
                    }
                    // A previous choice is kept across refreshes; only the first result defaults
                    // to row 0.
                    if (Select == -1) {
                        Select = 0;
                    }
                    for (int i = 0; i < response.getData().size(); i++) {
                        bitdata.add(null);
                    }
                    response.getData().get(Select).setSelect(true);
                    // The payable amount of the selected row is shown and kept in paynumber for
                    // the purchase report.
                    amount.setText(response.getData().get(Select).getPay_amount() + "");
                    paynumber = response.getData().get(Select).getPay_amount();
                    numcou = response.getCp_ticket_num();
                    numdjq = response.getTicket_num();
                    // With zero coupons the row is greyed, its arrow and discount hidden, and
                    // clicks turned off.
                    if (numcou == 0) {
                        coupon_name.setTextColor(Color.parseColor("#939493"));
                        cou_go.setVisibility(View.GONE);
                        re_cou.setClickable(false);
                        tv_coupon.setVisibility(View.GONE);

                    }
                    if (numdjq == 0) {
                        djq_go.setVisibility(View.GONE);
                        re_djq.setClickable(false);
                        djq_name.setTextColor(Color.parseColor("#939493"));
                        tv_djq.setVisibility(View.GONE);
                    }
                    // With no id chosen the label shows the count, e.g. "3张可用"; otherwise the name
                    // picked in the coupon dialog.
                    coupon_name.setText(couponid.equals("0") ? numcou + "张可用" : couname);
                    djq_name.setText(djqid.equals("0") ? numdjq + "张可用" : djqname);
                    // The VIP row is shown only when member is "0".
                    vip_re.setVisibility(response.getMember().equals("0") ? View.VISIBLE : View.GONE);
                    adapter.setNewInstance(response.getData());
                    // In landscape the list height is fixed to fit all rows.
                    if (UConstants.ISLAN) {
                        setListViewHeightBasedOnChildren(list);
                    }
                }
            }


            @Override
            public void onFail(Exception e) {
                Toast.makeText(activity, "连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        //代金券
        if (re_djq.getId() == v.getId() && Select != -1) {
            // Opens the voucher picker (type "0") with the current voucher and the selected way's
            // order price. Its callback stores id and name from the JSON; a JSONException leaves
            // the earlier values in place, and the query is re-run either way.
            DialogPayCoupon dialog = new DialogPayCoupon(activity, "0", djqid, adapter.getData().get(Select).getOrder_price() + "", new WindowMessage() {
                @Override
                public void sendmessage(String data) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        djqid = Integer.parseInt(jsonObject.getString("id"));
                        djqname = jsonObject.getString("name");
                        tv_djq.setText(djqid == 0 ? "-￥0.00" : "-￥" + jsonObject.getString("money"));

                    } catch (JSONException e) {

                    }
                    getpayWay(couponid + "", djqid + "", orderInfo.getPrice());


                }
            }, container.getWidth(), container.getHeight());

            dialog.show();
        }
        //优惠券
        if (re_cou.getId() == v.getId()) {

            // Opens the coupon picker (type "1") against the original price. A pick also resets
            // the voucher to 0 and its discount label, so the next query runs without a voucher.
            DialogPayCoupon dialog = new DialogPayCoupon(activity, "1", couponid, orderInfo.getPrice(), new WindowMessage() {
                @Override
                public void sendmessage(String data) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        couponid = Integer.parseInt(jsonObject.getString("id"));
                        djqid = 0;
                        tv_djq.setText("-￥0.00");
                        couname = jsonObject.getString("name");
                        tv_coupon.setText(couponid == 0 ? "-￥0.00" : "-￥" + jsonObject.getString("money"));

                    } catch (JSONException e) {

                    }
                    getpayWay(couponid + "", djqid + "", orderInfo.getPrice());
                }
            }, container.getWidth(), container.getHeight());

            dialog.show();
        }
        //关闭
        if (iv_back.getId() == v.getId()) {
            // The cancellation goes to the listener passed to the constructor. notifyPayResult
            // uses the global listener from ValnonorSDKManager instead.
            PayCallback payCallback = new PayCallback(-10, "取消支付", orderInfo.getPrice());

            onPayListener.onPayFail(payCallback);

            dismiss();
        }
        //跳转会员中心
        if (vip_re.getId() == v.getId()) {
            Util.toBox(getContext(), "vip");
        }
        //支付点击事件 防连点限制
        if (btn.getId() == v.getId()) {
            // A press within 2000 ms of the last accepted one only shows a toast. pay() only
            // starts a request, so starttime is set almost at once.
            if (System.currentTimeMillis() - starttime > 2000) {
                pay();

                starttime = System.currentTimeMillis();
            } else {
                Toast.makeText(activity, "请不要频繁提交支付", Toast.LENGTH_SHORT).show();

            }

        }


    }


    /**
     * Measures each row with an unspecified spec and adds the dividers, e.g. 3 rows of 120 px with
     * 2 px dividers give 360 + 4 = 364 px. An adapter of another type fails the cast, and the
     * catch swallows it.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        try {
            // 获取ListView对应的Adapter
            ListAdapter listAdapter = (ListAdapter) listView.getAdapter();
            if (listAdapter == null) {
                // pre-condition
                return;
            }

            int totalHeight = 0;
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
                // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                // 计算子项View 的宽高
                listItem.measure(0, 0);
                // 统计所有子项的总高度
                totalHeight += listItem.getMeasuredHeight();
            }

            if (UConstants.ISLAN) {
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                //listView.getDividerHeight()获取子项间分隔符占用的高度
                //params.height最后得到整个ListView完整显示需要的高度
                params.height = totalHeight
                        + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
                listView.setLayoutParams(params);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Payable amount of the selected pay way; cut to an int in the purchase report.
     */
    private double paynumber; //支付的真实价格

    public void pay() {
        Log.e("wsdk", "调用支付");
        // Nothing is chosen until the first pay ways arrive.
        if (Select == -1) {
            return;
        }

        // Sends the order, the selected pay type, and the coupon and voucher ids.
        NetWork.getInstance().SdkPay(orderInfo, adapter.getData().get(Select).getPay_type() + "", couponid + "", djqid + "", new ValnonorCallback<Result>() {
            @Override
            public void onSuccess(Result response) {

                if (response.getZ() == 20000) {

                    switch (adapter.getData().get(Select).getPay_type()) {
                        case 1:

                            // payV2 blocks, so it runs on the pool and posts its result back to
                            // the main looper. Only status "9000" is reported as success (1);
                            // anything else is -1.
                            ThreadPoolManager.getInstance().addTask(new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(activity);
                                    Map<String, String> result = alipay.payV2(response.getC(), true);
                                    final AlipayResult payResult = new AlipayResult(result);
                                    Handler handel = new Handler(activity.getMainLooper());
                                    handel.post(new Runnable() {
                                        @Override
                                        public void run() {


                                            if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                                                notifyPayResult(1, "支付.成功");

                                            } else {
                                                notifyPayResult(-1, "支付失败");

                                            }
                                        }
                                    });
                                }

                            });

                            break;
                        case 0:
                            // Keeps the order number for check(); dismissing the web dialog opens
                            // the confirm prompt that queries the order.
                            SDKorderid = response.getOrder_num();


                            DialogWeb dialog = new DialogWeb(activity, response.getC());

                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    check();
                                }
                            });

                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();

                            break;

                        case 2:
                            // For type 2, server acceptance alone counts as success.
                            notifyPayResult(1, "支付成功");
                            break;


                    }

                } else {
                    // A refusal for type 2 only shows the server message and leaves the sheet
                    // open; other types report -1 with the message, or "网络异常" when it is empty.
                    if (adapter.getData().get(Select).getPay_type() == 2) {
                        Toast.makeText(activity, response.getB(), Toast.LENGTH_SHORT).show();
                    } else {
                        notifyPayResult(-1, TextUtils.isEmpty(response.getB()) ? "网络异常" : response.getB());

                    }

                }


            }

            @Override
            public void onFail(Exception e) {
                // A transport failure is only logged; the sheet stays open and nothing is
                // reported.
                Log.e("wsdk", String.valueOf(e.getMessage()));
                Logger.msg(e.getLocalizedMessage());
            }
        });

    }

    /**
     * 网页支付关闭后确认并查询订单结果
     */

    public void check() {

        // Both buttons start a query and disable both buttons to avoid a second poll. Cancel does a
        // single query; confirm allows retries.
        BaseDialog.DialogClickListener listener = new BaseDialog.DialogClickListener() {
            @Override
            public void onClick(BaseDialog dialog, View v) {
                // Both buttons are disabled first, so a second tap can't start another poll.
                dialog.findViewById("tv_confirm").setEnabled(false);
                dialog.findViewById("tv_cancel").setEnabled(false);
                dialog.setVisible("pb", true).setText("tv", "正在查询订单。。");
                // Pressing cancel passes true, which limits the poll to one query.
                check(dialog, (v == dialog.findViewById("tv_cancel")));
            }
        };


        // The confirm prompt can't be dismissed by the user, and its progress bar stays hidden
        // until a button is pressed.
        new BaseDialog(activity)
                .setContentView("valnonor_dialog_pay_confirm")
                .setIrrevocable()
                .setClickListener("tv_confirm", listener)
                .setClickListener("tv_cancel", listener)
                .setVisible("pb", false)
                .show();
    }

    public void check(BaseDialog dialog, boolean one) {
        // On code 20000 it reports success with the server message. Otherwise one-shot mode
        // reports -11, and retry mode reposts every 2000 ms. With count at 0, the checks at 0, 1
        // and 2 retry and the fourth failure (3 > 2) reports -11, so there are at most four
        // queries.
        checkTask = new Runnable() {
            @Override
            public void run() {
                NetWork.getInstance().checkOrder(SDKorderid, new ValnonorCallback<Result>() {
                    @Override
                    public void onSuccess(Result response) {
                        if (response.getZ() == 20000) {
                            dialog.dismiss();

                            // Removes any pending repost so the task won't run after a result is
                            // reported.
                            handler.removeCallbacks(checkTask);
                            notifyPayResult(1, response.getB());

                        } else {
                            if (one) {
                                dialog.dismiss();
                                handler.removeCallbacks(checkTask);

                                notifyPayResult(-11, "未完成支付");
                            } else {
                                if (count++ > 2) {
                                    dialog.dismiss();
                                    handler.removeCallbacks(checkTask);

                                    notifyPayResult(-11, response.getB());
                                } else {
                                    handler.postDelayed(checkTask, 2000);
                                }
                            }


                        }

                    }

                    @Override
                    public void onFail(Exception e) {
                        dialog.dismiss();
                        // A transport error ends polling at once with -11.
                        handler.removeCallbacks(checkTask);
                        Logger.msg(e.getLocalizedMessage());

                        notifyPayResult(-11, "支付失败");


                    }
                });
            }
        };
        // The first query is posted without delay to the main-thread handler.
        handler.post(checkTask);

    }


    /**
     * Toasts the message and builds the callback from the selected row's pay_amount, so Select
     * must point at a row.
     */
    public void notifyPayResult(int code, String msg) {

        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();


        PayCallback payCallback = new PayCallback(code, msg, adapter.getData().get(Select).getPay_amount() + "");

        if (code == 1) {
            // A success is also reported as a purchase event with the product name, the pay type
            // as text and paynumber as an int, e.g. 6.99 becomes 6.
            GameReportHelper.onEventPurchase(
                    "类型",
                    orderInfo.getProductName(),
                    "123",
                    1,
                    "" + adapter.getData().get(Select).getPay_type(),
                    "¥",
                    true,
                    (int) (paynumber));

            // Results go to the listener held by ValnonorSDKManager, not the one passed to the
            // constructor.
            ValnonorSDKManager.getInstance().getPayListener().onPaySuccess(payCallback);
        } else {
            ValnonorSDKManager.getInstance().getPayListener().onPayFail(payCallback);
        }
        // Every result, success or failure, closes the sheet.
        dismiss();
    }

    /**
     * Binds each pay-way entry to the "valnonor_item_pay" row layout.
     */
    class ListAdapter extends BaseListViewAdapter<PayWayResult.DataDTO> {
        ListAdapter(List<PayWayResult.DataDTO> data) {
            super(data, "valnonor_item_pay");
        }


        @Override
        protected void convert(BaseViewHolder helper, PayWayResult.DataDTO item) {
            ImageView iv_icon = (ImageView) helper.getView("iv_icon");
            // If a cached bitmap exists for this position it is set; otherwise the URL goes to
            // Util.loadImage with the cache and position.
            if (bitdata.get(helper.getPosition()) == null) {
                Util.loadImage(item.getIcon(), iv_icon, 0, bitdata, helper.getPosition());
            } else {
                iv_icon.setImageBitmap(bitdata.get(helper.getPosition()));
            }

            helper.setText("tv_name", item.getName());
            // The balance label is shown only for a non-empty balance, e.g. "(余额:12.5)".
            if (!item.getBalance().equals("")) {
                helper.setText("tv_balance", "(余额:" + item.getBalance() + ")");
                helper.setGone("tv_balance", false);

            } else {
                helper.setGone("tv_balance", true);
            }
            // Amounts below 0.00001 count as zero and hide the pending-coins label.
            if (item.getReceive_balance() < 0.00001) {
                helper.setGone("tag2", true);
            } else {
                helper.setGone("tag2", false);
                helper.setText("tag2", item.getReceive_balance() + "币待领取");
            }
            // The selection indicator "iv" follows the entry's select flag.
            helper.setSelected("iv", item.isSelect());
        }
    }
}

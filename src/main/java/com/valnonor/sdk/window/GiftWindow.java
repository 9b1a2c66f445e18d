/*
 * Shows a paged list of gift packs in the base sliding panel. init sets up the adapter and fetches
 * page 1; the adapter's load-more callback fetches the following page, and page is shared between
 * each request and its callback. A tap on an item's "btn" either copies the item's code to the
 * clipboard or claims the gift over the network, storing the returned code in the item so the next
 * tap copies it.
 */
package com.valnonor.sdk.window;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.adapter.BaseListViewAdapter;
import com.valnonor.sdk.adapter.GiftAdapter;
import com.valnonor.sdk.domain.AbcResult;
import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.ui.BaseDialog;
import com.valnonor.sdk.util.DimensionUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.ValnonorCallback;

public class GiftWindow extends BaseWindow {
    /**
     * No initializers here: init runs from the BaseWindow constructor before subclass
     * initializers, and any initializer would overwrite the values set there.
     */
    int page;
    GiftAdapter giftAdapter;
    BaseDialog waitDialog;

    public GiftWindow(Context context) {
        super(context);
    }

    //列表窗口,布局没什么差别
    @Override
    protected String getLayoutId() {
        return "valnonor_window_list";
    }

    @Override
    protected void init() {
        page = 1;
        ((TextView) findViewById("tv_title")).setText("礼包");
        //初始化适配器
        giftAdapter = new GiftAdapter();
        ListView lv = findViewById("lv");
        //设置加载更多的监听
        giftAdapter.setOnLoadMoreListener(lv, new BaseListViewAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData();
            }
        });
        int i = DimensionUtil.dp2px(mContext, 5);
        lv.setPadding(i, i, i, i);
        lv.setBackgroundColor(Color.parseColor("#F0EFEF"));
        lv.setDivider(null);
        lv.setAdapter(giftAdapter);
        //设置按钮点击监听
        giftAdapter.addChildClickViewIds("btn");
        giftAdapter.setOnItemChildClickListener(new BaseListViewAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseListViewAdapter adapter, View view, int position) {
                // getstatus 1, which receive also sets after a successful claim, copies the stored
                // code; any other value starts a claim.
                if (giftAdapter.getItem(position).getGetstatus() == 1) {
                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("simple text", giftAdapter.getItem(position).getCode());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
                } else
                    receive(position);
            }
        });
        giftAdapter.setEmptyView(lv);

        getData();
    }


    //加载数据
    private void getData() {
        NetWork.getInstance().getGiftList(page, new ValnonorCallback<GiftResult>() {
            @Override
            public void onSuccess(GiftResult response) {
                // Page 1 replaces the list and later pages append; page only grows on success, so
                // after a failure the next load-more asks for the same page again.
                if (page == 1) {
                    giftAdapter.setNewInstance(response.getLists());
                } else {
                    giftAdapter.addData(response.getLists());
                }
                page++;
                // With now_page 3 of total_page 3 loading ends; with now_page 2 of 3 the adapter
                // may request another page.
                if (response.getNow_page() >= response.getTotal_page())
                    giftAdapter.loadMoreEnd();//设置完成
                else
                    giftAdapter.loadMoreComplete();//成功!可以加载更多
            }

            @Override
            public void onFail(Exception e) {
                toast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
                // The adapter is told the load failed; page stays unchanged for the retry.
                giftAdapter.loadMoreFail();//加载更多数据失败
            }
        });
    }

    //领取礼包
    private void receive(int position) {
        // Each claim builds a new wait dialog, dismissed on both success and failure.
        waitDialog = new BaseDialog(mContext)
                .setIrrevocable()
                .setContentView("valnonor_dialog_wait")
                .setVisible("tv", false);
        waitDialog.show();
        NetWork.getInstance().receiveGift(giftAdapter.getItem(position).getId(), new ValnonorCallback<AbcResult>() {
            @Override
            public void onSuccess(AbcResult response) {
                waitDialog.dismiss();
                toast(response.getB());
                // Only when getA() is 1 is the item marked claimed and given the code from getC();
                // the text from getB() is shown in every success case.
                if (response.getA() == 1) {
                    giftAdapter.getItem(position).setGetstatus(1);
                    giftAdapter.getItem(position).setCode(response.getC());
                    giftAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(Exception e) {
                waitDialog.dismiss();
                toast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
            }
        });
    }
}

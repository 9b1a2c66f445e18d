/*
 * Lists gifts for the chosen tab and lets the user claim them or copy their codes. A radio group
 * picks the tab and stores it in type as "0", "1" or "2". Each change empties the adapter and
 * calls getdata, which fetches that tab's list and fills the adapter. A button on each row either
 * claims an unclaimed gift through Receive or copies an already claimed code. Receive marks the
 * row claimed, stores the returned code and tells the host through windowMessage. Tapping a row
 * opens a WindowGiftDetailes for it.
 */
package com.valnonor.sdk.window;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valnonor.sdk.adapter.BaseListViewAdapter;
import com.valnonor.sdk.domain.GiftListResult;
import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.domain.WindowMessage;
import com.valnonor.sdk.ui.BaseDialog;
import com.valnonor.sdk.ui.BaseView;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.Util;
import com.valnonor.sdk.util.ValnonorCallback;

import java.text.DecimalFormat;
import java.util.List;

public class WindowGiftView extends BaseView {
    private RadioGroup radG;
    private ListView list;
    private RadioButton rad1,rad2,rad3;
    /**
     * Tab key sent with the gift list request. It starts at "0", the value the rad1 branch also
     * sets.
     */
    private String type = "0";
    private WindowMessage windowMessage;
    private ListAdapter listAdapter;

    public WindowGiftView(Activity mContext,WindowMessage windowMessage) {
        super(mContext);
        this.windowMessage = windowMessage;
        radG = findViewById("radG");
        list = findViewById("list");
        rad1 = findViewById("rad1");
        rad2 = findViewById("rad2");
        rad3 = findViewById("rad3");

        radG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == rad1.getId()){
                    type = "0";
                }
                if (i == rad2.getId()){
                    type = "1";
                }
                if (i == rad3.getId()) {
                    type = "2";
                }
                // Clears the old tab's rows first, so they are not shown while the new request is
                // pending.
                listAdapter.setNewInstance(null);
                getdata();
            }
        });

        listAdapter = new ListAdapter(null);
        // Registers each row's "revice" view, so taps on it reach the child click listener set
        // below.
        listAdapter.addChildClickViewIds("revice");
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (listAdapter.getItem(i).isReceive()){
                   ShowDialog(i);
                }
            }
        });
        listAdapter.setOnItemChildClickListener(new BaseListViewAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseListViewAdapter adapter, View view, int position) {
                  // An unclaimed gift is claimed over the network. A claimed one already holds its
                  // code, which is copied to the clipboard.
                  if (!listAdapter.getItem(position).isReceive()){
                      Receive(position);
                  }else {
                      Util.Copy(mContext,listAdapter.getItem(position).getCode());
                      toast("复制成功,请在游戏内兑换");
                  }
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Opens the detail window for the tapped row, taking the record at the same index
                // in the adapter's data.
                new WindowGiftDetailes(mContext,listAdapter.getData().get(i));
            }
        });
        list.setAdapter(listAdapter);
        getdata();

    }

    /**
     * Shows a dialog holding row i's code. Its copy button copies that same code and closes the
     * dialog.
     */
    private void ShowDialog(int i){
        new BaseDialog(mContext).setContentView("dialog_gift_receive").setIrrevocable()
                .setText("code",listAdapter.getItem(i).getCode())
                .setClickListener("copy", new BaseDialog.DialogClickListener() {
            @Override
            public void onClick(BaseDialog dialog, View v) {
                Util.Copy(mContext,listAdapter.getItem(i).getCode());
                toast("复制成功");
                dialog.dismiss();

            }
        }).show();
    }
    /**
     * Claims the gift at row i, sending its id as a string. The response's b text is toasted
     * whatever the status. Only status 20000 changes state: the row is marked claimed, takes its
     * code from the response's c field and the list redraws. Then the host is sent "1" and the
     * code dialog opens.
     */
    private void Receive(int i){
        NetWork.getInstance().ReceiveGift(listAdapter.getItem(i).getId() + "", new ValnonorCallback<Result>() {
            @Override
            public void onSuccess(Result response) {
                toast(response.getB());
                if (response.getZ() == 20000){
                    listAdapter.getItem(i).setReceive(true);
                    listAdapter.getItem(i).setCode(response.getC());
                    listAdapter.notifyDataSetChanged();
                    windowMessage.sendmessage("1");
                    ShowDialog(i);
                }
            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }
    @Override
    protected String getLayoutId() {
        return "window_gift_view";
    }

    /**
     * Loads the gift list for the current tab. It replaces the adapter's rows only when the
     * response code is 20000; other codes and failures leave the list as it is.
     */
    private void getdata(){
        // An answer for a tab switched away from during the request is dropped.
        final String requested = type;
        NetWork.getInstance().getGistList(type, new ValnonorCallback<GiftListResult>() {
            @Override
            public void onSuccess(GiftListResult response) {
                if (response.getCode() == 20000 && requested.equals(type)){
                    listAdapter.setNewInstance(response.getData());
                }
            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }


    /**
     * Binds gift records to "item_gift" rows. It reads the outer listAdapter field to find the
     * last row.
     */
    class ListAdapter extends BaseListViewAdapter<GiftListResult.DataDTO> {

        /**
         * 构造方法
         *
         * @param data 数据源
         */
        public ListAdapter(List<GiftListResult.DataDTO> data) {
            super(data, "item_gift");
        }

        @Override
        protected void convert(BaseViewHolder helper, GiftListResult.DataDTO item) {
           helper
                   .setText("name",item.getGift_name())
                   .setText("content",item.getRemark());
           // A claimed gift shows its code; an unclaimed one shows the share still left instead.
           if (item.isReceive()) {
               helper.setImageResource("revice", "item_gift_re2");
               helper.setText("code","礼包码:"+item.getCode());
           }else {
               helper.setImageResource("revice","item_gift_re1");
               DecimalFormat df;
               // Remaining share as a percentage, computed in double. Residue 37 of number 200
               // gives 18.5, shown as "18.50". Because "#.00" drops a zero integer part, 0.5 shows
               // as ".50". A number of 0 gives infinity or NaN here rather than an exception.
               double percent = Double.parseDouble("" + item.getResidue()) * 100 / item.getNumber();
               df = new DecimalFormat("#.00");
               helper.setText("code","剩余:"+df.format(percent)+"%");
           }

            // Only the final row passes false to setGone for "over"; every other row passes true.
            if (helper.getPosition() == listAdapter.getData().size() -1){
                helper.setGone("over",false);
            }else {
                helper.setGone("over",true);
            }
        }
    }
}

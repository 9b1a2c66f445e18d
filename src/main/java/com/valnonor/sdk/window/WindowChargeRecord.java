/*
 * Shows a paged record list for one of two tabs, rad1 sending data type "1" and rad2 sending "0",
 * together with a balance in ptb_number. The constructor binds views and wires the charge button,
 * the scroll listener and the tab group, then loads page 1. The listeners and getdata() share
 * page, datatype and isOver. A tab change resets them and reloads, reaching the bottom of the
 * scroll view advances page, and a final page sets isOver so scrolling stops asking. The list sits
 * inside a ScrollView, so after each load its height is set to fit all rows.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnonor.sdk.adapter.BaseListViewAdapter;
import com.valnonor.sdk.domain.ChargeRecordReuslt;
import com.valnonor.sdk.domain.WindowMessage;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.ValnonorCallback;

import java.util.List;

public class WindowChargeRecord extends BaseWindow {
    private WindowMessage windowMessage;
    private String type = "1";
    private ListView list;
    private RadioGroup RadG;
    private RadioButton rad1;
    private RadioButton rad2;
    private TextView charge;
    private ScrollView scroll;
    private String datatype = "1";
    /**
     * Set once the server reports its current page equal to its last page; only a tab change
     * clears it again.
     */
    private boolean isOver = false;
    private ListAdapter adapter;
    private int page;
    private TextView ptb_number;

    /**
     * type decides the charge button: "1" opens a PtbWindow on top, any other value just closes
     * this window.
     */
    public WindowChargeRecord(Context mContext, WindowMessage windowMessage, String type) {
        super(mContext);
        this.type = type;
        this.windowMessage = windowMessage;
        charge = (TextView) findViewById("charge");
        list = (ListView) findViewById("list");
        RadG = (RadioGroup) findViewById("RadG");
        rad1 = (RadioButton) findViewById("rad1");
        rad2 = (RadioButton) findViewById("rad2");
        scroll = (ScrollView) findViewById("scroll");
        ptb_number = (TextView) findViewById("ptb_number");
        // An empty listener still makes ll_window clickable, so taps on it are consumed there
        // rather than reaching views behind it.
        findViewById("ll_window").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        isOver = false;
        adapter = new ListAdapter(null);
        list.setAdapter(adapter);
        datatype = "1";
        page = 1;
        charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("1")) {
                    // Only a "1" coming back from the PtbWindow is passed on to this window's own
                    // windowMessage; other messages are ignored.
                    new PtbWindow(mContext, new WindowMessage() {
                        @Override
                        public void sendmessage(String type) {
                            if (type.equals("1")) {
                                windowMessage.sendmessage("1");
                            }
                        }
                    }, "2");
                } else {
                    dismiss();
                }
            }
        });
        scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                ScrollView scrollView = (ScrollView) v;
                // Fires only when scrolled exactly to the bottom: with a 1200 px child and an 800
                // px viewport, at scrollY 400.
                if (scrollY == (scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight())) {
                    // Requests also need checkClick() to return false, and once isOver is set no
                    // page past the last is asked for.
                    if (!checkClick()) {
                        if (!isOver) {
                            page++;
                            getdata();
                        }
                    }
                }
            }
        });
        RadG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == rad1.getId()) {
                    datatype = "1";
                }
                if (checkedId == rad2.getId()) {
                    datatype = "0";
                }
                // Switching tabs starts over from page 1 with paging reopened, so the reply
                // replaces the list instead of appending.
                page = 1;
                isOver = false;
                getdata();
            }
        });
        // The first load uses the defaults set above: page 1 of data type "1".
        getdata();
    }

    @Override
    protected String getLayoutId() {
        return "valnonor_window_charge_record";
    }

    @Override
    protected void init() {

    }

    /**
     * Page 1 replaces the list and later pages are appended. Failures and codes other than 20000
     * change nothing but the page number, which goes back, so the next scroll asks again. The
     * answer for a tab that was switched away from is dropped.
     */
    private void getdata() {
        // The tab in force when asking, compared on reply with the tab in force then.
        final String requested = datatype;
        NetWork.getInstance().getChargeRecord(page + "", datatype, new ValnonorCallback<ChargeRecordReuslt>() {
            @Override
            public void onSuccess(ChargeRecordReuslt response) {
                if (!requested.equals(datatype)) {
                    return;
                }
                if (response.getCode() == 20000) {
                    // The balance is refreshed on every accepted reply, not only on page 1.
                    ptb_number.setText(response.getBalance());
                    if (page == 1) {
                        adapter.setNewInstance(response.getData().getData());
                    } else {
                        adapter.getData().addAll(response.getData().getData());
                        adapter.notifyDataSetChanged();
                    }
                    // For example, current_page 3 of last_page 3 closes paging, and the next
                    // bottom scroll requests nothing.
                    if (response.getData().getCurrent_page() == response.getData().getLast_page()) {
                        isOver = true;
                    }
                    setListViewHeightBasedOnChildren(list);
                } else if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onFail(Exception e) {
                if (requested.equals(datatype) && page > 1) {
                    page--;
                }
            }
        });
    }

    /**
     * Sums each row's height plus one divider between each pair of rows: three 60 px rows with a 2
     * px divider give 180 + 2 × 2 = 184 px. Only this class's ListAdapter passes the cast, and any
     * exception leaves the height as it was.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取adapter
        try {
            ListAdapter listAdapter = (ListAdapter) listView.getAdapter();
            if (listAdapter != null) {
                int totalHeight = 0;
                final int len = listAdapter.getCount();
                for (int i = 0; i < len; i++) {
                    View listItem = listAdapter.getView(i, null, listView);
                    // Zero specs mean MeasureSpec.UNSPECIFIED, so each row reports its natural
                    // height.
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                params.height = totalHeight
                        + listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1);
                listView.setLayoutParams(params);
            }
        } catch (Exception e) {

        }

    }

    class ListAdapter extends BaseListViewAdapter<ChargeRecordReuslt.DataDTO.DataDTO1> {


        ListAdapter(List<ChargeRecordReuslt.DataDTO.DataDTO1> data) {
            super(data, "item_charge_record");
        }

        @Override
        protected void convert(BaseViewHolder helper, ChargeRecordReuslt.DataDTO.DataDTO1 item) {
            // Sources "0", "1" and "2" each pick a payment icon; any other value sets none.
            switch (item.getSource()) {
                case "0":
                    helper.setImageResource("icon", "icon_window_wx1");
                    break;
                case "1":
                    helper.setImageResource("icon", "icon_window_zfb");
                    break;
                case "2":
                    helper.setImageResource("icon", "icon_window_ytb");
                    break;
                default:
                    break;
            }
            helper.setText("title", item.getRoad())
                    .setText("time", item.getCreatetime());
            // The sign follows the tab selected when the row is bound: on the "0" tab a num of 50
            // shows as "-50", otherwise as "+50".
            if (datatype.equals("0")) {
                helper.setText("number", "-" + item.getNum());
            } else {
                helper.setText("number", "+" + item.getNum());
            }

        }
    }
}

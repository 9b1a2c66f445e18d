/*
 * Shows a searchable, sortable, paged list of trade listings, with fixed links that open box pages
 * through Util.toBox. A search from the serch button or from the keyboard's search action restarts
 * at page 1, and so does a changed sort. The adapter's load-more callback advances pagecode, and
 * getdata() sends the current title, rank and pagecode. The sort popup only records selectedRank;
 * its dismiss listener copies that into rank and reloads when it differs. getdata() replaces the
 * list on page 1, appends on later pages, and tells the adapter whether loading finished, ended or
 * failed.
 */
package com.valnonor.sdk.window;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnonor.sdk.adapter.BaseListViewAdapter;
import com.valnonor.sdk.domain.DealResult;
import com.valnonor.sdk.ui.BaseView;
import com.valnonor.sdk.util.DimensionUtil;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.Util;
import com.valnonor.sdk.util.ValnonorCallback;

import java.util.List;

public class WindowDealView extends BaseView implements View.OnClickListener {

    /**
     * The page the next getdata() call asks for: 1 replaces the list, higher values append.
     */
    private int pagecode = 1;
    /**
     * rank is the sort sent to the server, and selectedRank is the choice made in the popup. Both use
     * 0 for tv_new, 1 for tv_values_down and 2 for tv_new_up.
     */
    private int rank = 0;
    private int selectedRank = 0;
    /**
     * The sort popup and its content, created on the first showPopWindow() and reused after that.
     */
    private PopupWindow window;
    private View rankView;
    private ListView list;
    private TextView rank_type;
    private EditText edit;
    private ListAdapter adapter;

    public WindowDealView(Activity mContext) {
        super(mContext);
        // These three links each open a fixed box page and do not touch the list.
        findViewById("tv_zhuanyou").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.toBox(mContext, "bonus");
            }
        });
        findViewById("tv_re").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.toBox(mContext, "transaction2");
            }
        });
        findViewById("tv_deal").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.toBox(mContext, "transaction1");
            }
        });
        list = (ListView) findViewById("list");
        rank_type = (TextView) findViewById("rank_type");
        findViewById("serch").setOnClickListener(this);
        edit = (EditText) findViewById("edit");
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action reuses the serch button path, so it also restarts
                // at page 1; returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    findViewById("serch").performClick();
                }
                return false;
            }
        });
        rank_type.setOnClickListener(this);
        adapter = new ListAdapter(null);
        list.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseListViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListViewAdapter adapter1, View view, int position) {
                // A listing with id 7 opens "buy_detail&transform_id=7".
                String boxconfig = "buy_detail&transform_id=" + adapter.getData().get(position).getId();
                Util.toBox(mContext, boxconfig);
            }
        });
        adapter.setOnLoadMoreListener(list, new BaseListViewAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The next page is fetched with whatever is in edit now, even if it was typed
                // after the last search.
                pagecode++;
                getdata(edit.getText().toString());
            }
        });
        // First load: empty title, rank 0, page 1.
        getdata("");
    }

    @Override
    protected String getLayoutId() {
        return "window_deal_view";
    }

    @Override
    public void onClick(View v) {
        if (rank_type == v) {
            showPopWindow();
        } else if (v == findViewById("serch")) {
            pagecode = 1;
            // A new search always starts at page 1 so that the reply replaces the list.
            getdata(edit.getText().toString());
        }
    }

    /**
     * The popup is built once, and its width is taken from rank_type at first show. A choice only
     * sets selectedRank; the reload happens on dismiss.
     */
    public void showPopWindow() {
        if (window == null) {
            rankView = LayoutInflater.from(mContext).inflate(MResource.getLayoutId(mContext, "deal_rank_view"), null);
            window = new PopupWindow(rankView, rank_type.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView tv_new = (TextView) rankView.findViewById(MResource.getIdByName(mContext, "id", "tv_new"));
            TextView tv_values_down = (TextView) rankView.findViewById(MResource.getIdByName(mContext, "id", "tv_values_down"));
            TextView tv_new_up = (TextView) rankView.findViewById(MResource.getIdByName(mContext, "id", "tv_new_up"));
            tv_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each option highlights itself and resets the other two; since the popup is
                    // reused, the highlight stays for the next show.
                    tv_values_down.setTextColor(Color.parseColor("#545454"));
                    tv_values_down.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                    tv_new_up.setTextColor(Color.parseColor("#545454"));
                    tv_new_up.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                    tv_new.setTextColor(Color.parseColor("#F5A620"));
                    tv_new.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#22DAC50E")));
                    // selectedRank is set before dismiss() because the dismiss listener compares
                    // it with rank to decide whether to reload.
                    selectedRank = 0;
                    window.dismiss();
                    rank_type.setText(tv_new.getText().toString());
                }
            });
            tv_values_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_new.setTextColor(Color.parseColor("#545454"));
                    tv_new.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                    tv_new_up.setTextColor(Color.parseColor("#545454"));
                    tv_new_up.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                    tv_values_down.setTextColor(Color.parseColor("#F5A620"));
                    tv_values_down.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#22DAC50E")));
                    selectedRank = 1;
                    window.dismiss();
                    rank_type.setText(tv_values_down.getText().toString());

                }
            });
            tv_new_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_values_down.setTextColor(Color.parseColor("#545454"));
                    tv_values_down.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                    tv_new.setTextColor(Color.parseColor("#545454"));
                    tv_new.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                    tv_new_up.setTextColor(Color.parseColor("#F5A620"));
                    tv_new_up.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#22DAC50E")));
                    selectedRank = 2;
                    window.dismiss();
                    rank_type.setText(tv_new_up.getText().toString());
                }
            });
        }
        // With outside touches enabled and a transparent background set, a tap outside closes the
        // popup without choosing, which leaves selectedRank and so the sort unchanged.
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(0));
        // The listener is installed again on every show, replacing the previous one.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing swaps rank_type's arrow back to the down icon.
                Drawable drawable = MResource.getDrawable(mContext, "valnonor_ic_down");
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rank_type.setCompoundDrawables(null, null, drawable, null);
                // Choosing the option already in force, say 1 while rank is 1, closes the popup
                // without a request.
                if (selectedRank != rank) {
                    rank = selectedRank;
                    pagecode = 1;

                    getdata(edit.getText().toString());
                }
            }
        });
        // While the popup is open, rank_type carries the up arrow.
        Drawable drawable = MResource.getDrawable(mContext, "valnonor_ic_top");
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        rank_type.setCompoundDrawables(null, null, drawable, null);
        // Drops below rank_type with a 10 dp gap converted to pixels.
        window.showAsDropDown(rank_type, 0, DimensionUtil.dp2px(mContext, 10));
    }

    public void getdata(String title) {
        // A later page that answers after a search or sort went back to page 1 is dropped.
        final int requested = pagecode;
        NetWork.getInstance().getdeal(title, rank, pagecode, new ValnonorCallback<DealResult>() {
            @Override
            public void onSuccess(DealResult response) {
                if (requested != pagecode) {
                    return;
                }
                // A null response leaves both the list and the load-more state untouched.
                if (response != null && response.getData() != null) {
                    if (pagecode == 1) {
                        adapter.setNewInstance(response.getData());
                    } else {
                        adapter.getData().addAll(response.getData());
                        adapter.notifyDataSetChanged();
                        // loadMoreComplete() is only called for appended pages; a page 1 reply
                        // replaces the data without it.
                        adapter.loadMoreComplete();
                    }
                }
                // An empty or missing page ends load-more: if page 3 returns no rows,
                // loadMoreEnd() is called and pagecode stays at 3.
                if (response != null && (response.getData() == null || response.getData().size() == 0)) {
                    adapter.loadMoreEnd();
                }
            }

            @Override
            public void onFail(Exception e) {
                // A failed next page is asked for again by the next load-more.
                if (pagecode > 1) {
                    // For example, if page 3 fails, pagecode drops to 2 and the list keeps its
                    // rows; a page 1 failure changes nothing.
                    pagecode--;
                    adapter.loadMoreFail();
                }
            }
        });
    }

    class ListAdapter extends BaseListViewAdapter<DealResult.DataData> {

        public ListAdapter(List<DealResult.DataData> data) {
            super(data, "item_deal");
        }

        @Override
        protected void convert(BaseViewHolder helper, DealResult.DataData item) {
            ImageView imageView = (ImageView) helper.getView("icon");
            Util.loadImage(item.getImage(), imageView, 2);
            // content joins the game and server names with "|", hint wraps the accumulated
            // recharge as "已消费…元", and values shows sell_price as text.
            helper.setText("title", item.getTitle())
                    .setText("content", item.getGame_name() + "|" + item.getServer_name())
                    .setText("hint", "已消费" + item.getAccumulated_recharge() + "元")
                    .setText("values", "" + item.getSell_price());
        }
    }
}

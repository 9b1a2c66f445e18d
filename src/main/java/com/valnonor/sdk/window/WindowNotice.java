/*
 * Shows a list of notices fetched from the network, and opens the page of a tapped notice in a
 * WebView on top of the list. Tapping an item shows the back button and the scroll area, loads the
 * notice's address, marks the item read in the list, and reports the read to the server. When the
 * server accepts that report, the parent is told through the WindowMessage callback with "1". The
 * back button only hides the page again, so the list and its adapter remain.
 */
package com.valnonor.sdk.window;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.valnonor.sdk.adapter.BaseListViewAdapter;
import com.valnonor.sdk.domain.AbcResult;
import com.valnonor.sdk.domain.NoticeListResult;
import com.valnonor.sdk.domain.WindowMessage;
import com.valnonor.sdk.ui.BaseView;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.ValnonorCallback;

import java.util.List;

public class WindowNotice extends BaseView implements View.OnClickListener{
    private ListView list;
    private ImageView back;
    private ScrollView scroll;
    private WebView webview;
    /**
     * Null until the notice request succeeds; item taps read from it, which is possible only once
     * rows exist.
     */
    private ListAdapter adapter;
    /**
     * Callback from the parent, used only to send "1" after a successful read report.
     */
    private WindowMessage windowMessage;

    public WindowNotice(Activity mContext, final WindowMessage windowMessage) {
        super(mContext);
        this.windowMessage = windowMessage;

        list = (ListView)findViewById("list");
        back = (ImageView)findViewById("back");
        scroll = (ScrollView)findViewById("scroll");
        webview = (WebView)findViewById("webview");

        // Every link is loaded in this same WebView and true is returned, so navigation stays
        // inside the notice page.
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Enable responsive layout
        WebSettings settings = webview.getSettings();
        settings.setUseWideViewPort(true);
        // Zoom out if the content width is greater than the width of the viewport
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        back.setOnClickListener(this);
        // The request is started before the item listener is set; this is harmless because no rows
        // exist until the reply sets the adapter.
        getdata();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                back.setVisibility(View.VISIBLE);
                scroll.setVisibility(View.VISIBLE);
                // A blank page is loaded first and the real address 200 ms later on the main
                // thread, so the previously viewed notice is cleared before the new one appears.
                webview.loadUrl("about:blank");
                Handler handler=new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webview.loadUrl(adapter.getItem(i).getUrl());
                    }
                }, 200);
                // The read report is sent on every tap, even for notices already marked read, and
                // it uses the item's id rather than its position.
                getGameNoticeRead(adapter.getItem(i).getId());
                // The local flag is changed and the list redrawn only when the item was unread,
                // which avoids a needless refresh on repeat taps.
                if (adapter.getData().get(i).getReading()!=1){
                    adapter.getData().get(i).setReading(1);
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == back.getId()) {
            scroll.setVisibility(View.GONE);
            back.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getLayoutId() {
        return "window_notice_view";
    }

    /**
     * Failures of the read report are ignored, so the parent is not notified and the local read
     * flag stays set.
     */
    private void getGameNoticeRead(int index){
        NetWork.getInstance().getGameNoticeRead(index,new ValnonorCallback<AbcResult>() {

            @Override
            public void onSuccess(AbcResult response) {
                if(response.getCode() == 20000){
                    windowMessage.sendmessage("1");
                }
            }
            @Override
            public void onFail(Exception e) {

            }
        });
    }
    /**
     * A reply with code 20000 replaces the adapter with a new one; other codes and failures leave
     * the list as it was.
     */
    private void getdata(){
        NetWork.getInstance().getNotice(new ValnonorCallback<NoticeListResult>() {

            @Override
            public void onSuccess(NoticeListResult response) {
                if(response.getCode() == 20000){
                    adapter = new ListAdapter(response.getData());
                    list.setAdapter(adapter);
                }
            }
            @Override
            public void onFail(Exception e) {

            }
        });
    }

    /**
     * Binds each notice to the "item_window_notice" row layout by view name.
     */
    class ListAdapter extends BaseListViewAdapter<NoticeListResult.DataDTO> {
        public ListAdapter(List<NoticeListResult.DataDTO> data) {
            super(data, "item_window_notice");
        }

        @Override
        protected void convert(BaseViewHolder helper, NoticeListResult.DataDTO item) {
            helper.setText("title", item.getTitle())
                    .setText("time",item.getCreatetime());
            // Article types "0" to "3" each get a fixed label, and any other type leaves the label
            // text unchanged.
            helper.setGone("tv_tag",false);
            switch (item.getArticle_type()) {
                case "0":
                    helper.setText("tv_tag","转游");
                    break;
                case "1":
                    helper.setText("tv_tag","活动");
                    break;
                case "2":
                    helper.setText("tv_tag","公告");
                    break;
                case "3":
                    helper.setText("tv_tag","攻略");
                    break;
                default:
                    break;
            }
            helper.setGone("tag1",true);
            // The read marker's state follows the item's reading flag, so it changes once the
            // click handler sets reading to 1 and notifies the adapter.
            helper.setGone("read",item.getReading() == 1);

        }

    }

}

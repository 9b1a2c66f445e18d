/*
 * Lists the notices of one type, fetched from getSysNotice for page 1 when the window is built.
 * For type -1 a tap on a row shows the "scroll" container, loads the row's URL into its WebView
 * and reports the notice as read, while other types do not react to taps. The back button first
 * hides that web view and, pressed again with it hidden, dismisses the window. ListAdapter is an
 * inner class that reads the outer type to choose each row's text, icon and badges.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valnonor.sdk.adapter.BaseListViewAdapter;
import com.valnonor.sdk.domain.AbcResult;
import com.valnonor.sdk.domain.NoticeListResult;
import com.valnonor.sdk.domain.WindowMessage;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.ValnonorCallback;

import java.util.List;

class MessageClassWindow extends BaseWindow implements View.OnClickListener {
    /**
     * Kept in its own field because BaseWindow's copy is private; both come from the same
     * constructor argument.
     */
    private WindowMessage windowMessage;
    private int type;
    private ListAdapter adapter;
    private ImageView back;
    private LinearLayout scroll;
    private WebView webview;
    private ListView list;
    /**
     * The initializer runs after super(...) returns, before getdata is called in the constructor
     * body; page is never changed in this class, so only page 1 is requested.
     */
    private int page = 1;

    @Override
    public void onClick(View view) {
        // A press while the web view shows only hides it; a press while it is already hidden
        // dismisses the window.
        if (view.getId() == back.getId()) {
            if (scroll.getVisibility() == View.GONE) {
                dismiss();
            }
            scroll.setVisibility(View.GONE);
        }
    }


    public MessageClassWindow(String title, int type, Context context, WindowMessage windowMessage) {
        super(context, windowMessage);
        // The empty listener makes the panel consume its taps so they do not reach BaseWindow's
        // outer-frame listener, which calls UConstants.removeAllWindows.
        findViewById("ll_window").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Set before getdata, which sends it, and before any row is bound, since convert reads it.
        this.type = type;
        this.windowMessage = windowMessage;
        setText("title", title);
        list = findViewById("list");
        adapter = new ListAdapter(null);
        list.setAdapter(adapter);
        back = findViewById("iv_back");
        scroll = findViewById("scroll");
        webview = findViewById("webview");
        WebSettings webSettings = webview.getSettings();
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultFontSize(50);
        webSettings.setAppCacheEnabled(false);
        // 设置加载进来的页面自适应手机屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        back.setOnClickListener(this);
        getdata();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (type == -1) {
                    back.setVisibility(View.VISIBLE);
                    scroll.setVisibility(View.VISIBLE);
                    webview.loadUrl("about:blank");
                    // Backslashes are stripped from the URL, so "a\/b" becomes "a/b"; about:blank
                    // replaces the previous page at once and the row's URL follows 200 ms later on
                    // the main looper.
                    String replace = adapter.getItem(i).getUrl().replace("\\", "");
                    Log.e("wsdk", replace);
                    //跳转网页
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webview.loadUrl(replace);
                        }
                    }, 200);
                    // The read report's result is ignored on both success and failure.
                    NetWork.getInstance().getNoticeRead(adapter.getItem(i).getId(), new ValnonorCallback<AbcResult>() {
                        @Override
                        public void onSuccess(AbcResult response) {

                        }

                        @Override
                        public void onFail(Exception e) {

                        }
                    });
                }

            }
        });
    }

    @Override
    protected void init() {

    }

    @Override
    protected String getLayoutId() {
        return "valnonor_window_message_class";
    }

    private void getdata() {
        NetWork.getInstance().getSysNotice(type, page, new ValnonorCallback<NoticeListResult>() {
            @Override
            public void onSuccess(NoticeListResult response) {
                // Only a response code of 20000 replaces the rows; other codes and failures leave
                // the current list as it is.
                if (response.getCode() == 20000) {
                    adapter.setNewInstance(response.getData());

                }
            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }


    class ListAdapter extends BaseListViewAdapter<NoticeListResult.DataDTO> {

        public ListAdapter(List<NoticeListResult.DataDTO> data) {
            super(data, "item_window_notice");
        }

        @Override
        protected void convert(BaseViewHolder helper, NoticeListResult.DataDTO item) {
            // Type -1 rows show getTitle, other types getRemark; every row takes its time text
            // from getCreatetime.
            if (type == -1) helper.setText("title", item.getTitle())
                    .setText("time", item.getCreatetime());
            else helper.setText("title", item.getRemark())
                    .setText("time", item.getCreatetime());
            // Types outside -1 to 2 set no icon on tag1 here.
            switch (type) {
                case -1:
                    helper.setImageResource("tag1", "icon_message1");
                    break;
                case 0:
                    helper.setImageResource("tag1", "icon_server");
                    break;
                case 1:
                    helper.setImageResource("tag1", "icon_deal");
                    break;
                case 2:
                    helper.setImageResource("tag1", "icon_user11");
                    break;
            }
            // "tag" is hidden for every type except -1, and "read" is hidden once getReading()
            // returns 1.
            helper.setGone("tag", type != -1)
                    .setGone("read", item.getReading() == 1);

        }
    }
}

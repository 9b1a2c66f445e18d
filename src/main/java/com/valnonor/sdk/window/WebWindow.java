package com.valnonor.sdk.window;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.UConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class WebWindow extends BaseWindow {


    WebView wv;
    String title;
    String url;
    /**
     * Set only by the four-argument constructor; PtbWindow passes true when opening a WeChat
     * payment page.
     */
    boolean pay;

    public WebWindow(Context context, String title, String url) {
        super(context);
        this.title = title;
        this.url = url;
        load();
    }

    public WebWindow(Context context, String title, String url, boolean pay) {
        super(context);
        this.title = title;
        this.url = url;
        this.pay = pay;
        load();
    }

    @Override
    protected String getLayoutId() {
        return "valnonor_window_web";
    }

    @Override
    protected void init() {
        findViewById("iv_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        initWv();
    }

    private void initWv() {
        wv = (WebView) findViewById("wv");
        WebSettings settings = wv.getSettings();
        // Wide viewport together with overview mode scales pages laid out for a desktop width down
        // to fit the window.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setLoadsImagesAutomatically(true);
        wv.getSettings().setAppCacheEnabled(false);
        wv.getSettings().setDomStorageEnabled(true);
        wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every branch here returns true except http and https, and true stops the WebView
                // from loading the URL itself. A scheme that matches no branch is therefore
                // dropped.
                Logger.msg("url: " + url);
                // "wancopy://?" links copy their decoded payload to the clipboard
                if (url.startsWith("wancopy://?")){
                    String what = toUrlDecoder(url);
                    ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("simple text", what.substring(11,what.length()));
                    Toast.makeText(mContext, what.substring(11,what.length()) + "", Toast.LENGTH_SHORT).show();
                    cmb.setPrimaryClip(mClipData);
                }else {
                    if (url.startsWith("weixin")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                            // The window closes whether or not WeChat opens.
                            // FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-Activity
                            // context.
                            dismiss();
                        } catch (ActivityNotFoundException e) {
                            toast("请先安装微信");
                            dismiss();
                        }
                    } else if (url.startsWith("http:") || url.startsWith("https:")) {
                        // false lets the WebView load web links in place.
                        return false;
                    }
                    else if (url.startsWith("tel:")) {
                        try {
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL,
                                    Uri.parse(url));
                            mContext.startActivity(intent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (url.startsWith("mqq:")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (url.startsWith("mqqapi:")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    private void load() {
        ((TextView) findViewById("tv_title")).setText(title);
        // Service pages get the extra tv_cancellation view shown; for other URLs it stays as the
        // layout defines it.
        if (url.startsWith(UConstants.URL_SERVICE)) {
            findViewById("tv_cancellation").setVisibility(View.VISIBLE);
        }
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", "http://game-portal.example");
        // The Referer header goes only with the first load of a pay page. Later navigations inside
        // the WebView do not get it from here.
        if (pay) {
            wv.loadUrl(url, extraHeaders);
        } else {
            wv.loadUrl(url);
        }
        Logger.msg(url);
    }

    /**
     * URLDecoder also turns '+' into a space. If UTF-8 were unsupported, the result would be the
     * initial empty string; a bad percent escape leaves the text undecoded.
     */
    public String toUrlDecoder(String input) {
        String value = "";
        try {
            // getBytes() uses the platform charset, which is UTF-8 on Android, so this step
            // rebuilds the same string before decoding.
            value = new String(input.getBytes(), "UTF-8");
            value = URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
        }
        return value;
    }
}

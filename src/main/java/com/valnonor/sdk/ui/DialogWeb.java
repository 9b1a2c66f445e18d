/*
 * Shows a web page in a dialog: onCreate sets the layout, configures the WebView with JavaScript
 * and DOM storage on, and loads the URL with an extra Referer header. The WebViewClient set last
 * decides each navigation. http and https pages load in the WebView, and a copy scheme puts
 * decoded text on the clipboard. weixin, tel, mqq and mqqapi links go to outside apps through
 * intents, and other schemes are consumed without loading.
 */
package com.valnonor.sdk.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class DialogWeb extends AlertDialog {

    WebView wv;
    private String url;
    /**
     * Context passed in by the caller, used for the clipboard, toasts and starting outside
     * activities.
     */
    private Context mContext;

    public DialogWeb(Context context, String loadUrl) {
        super(context, MResource.getStyle(context, "ValnonorDialog"));
        this.mContext = context;
        this.url = loadUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutId(getContext(), "dialog_web"));
        init();
    }

    protected void init() {
        initWv();
        load();
    }

    private void initWv() {
        wv = (WebView) findViewById(MResource.getIdByName(getContext(), "id", "wv"));
        WebSettings webSettings = wv.getSettings();
        // A wide viewport with overview mode scales the page to fit the WebView's width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                return true;
            }
        });
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setLoadsImagesAutomatically(true);
        // App cache off and DOM storage on apply to every page this WebView loads, not only the
        // first.
        wv.getSettings().setAppCacheEnabled(false);
        wv.getSettings().setDomStorageEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the URL; only http and https set
                // it to false.
                boolean result = true;
                Logger.msg("url: " + url);
                if (url.startsWith("wancopy://?")) {

                    String str = toUrlDecoder(url);

                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

                    //创建一个新的文本clip对象
                    ClipData clip = ClipData.newPlainText("simple text", str.substring(11, str.length()));

                    Toast.makeText(mContext, "" + str.substring(11, str.length()), Toast.LENGTH_SHORT).show();

                    //把clip对象放在剪贴板中
                    clipboard.setPrimaryClip(clip);

                } else {

                    // A weixin link is started as a separate task, and the dialog dismisses
                    // whether or not an app handles it. The checks below still run, and because
                    // the URL is not http the method returns true.
                    if (url.startsWith("weixin")) {
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            // FLAG_ACTIVITY_NEW_TASK is required when mContext is not an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                            DialogWeb.this.dismiss();
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(mContext, "请先安装微信", Toast.LENGTH_SHORT).show();
                            DialogWeb.this.dismiss();
                        }
                    }
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        result = false;
                    } else {
                        result = true;

                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call; a failure is only printed.
                        if (url.startsWith("tel:")) {//拦截打电话请求，处理之;
                            try {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // mqq and mqqapi links open through a VIEW intent; any exception is
                        // printed and the URL is still consumed.
                        if (url.startsWith("mqq:")) {
                            try {
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (url.startsWith("mqqapi:")) {
                            try {
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                return result;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    private void load() {

        Map<String, String> extraHeaders = new HashMap<String, String>();
        // The Referer header goes only with this first load; pages the WebView loads itself after
        // shouldOverrideUrlLoading returns false do not get this map.
        extraHeaders.put("Referer", "http://app-host.example");
        wv.loadUrl(url, extraHeaders);
    }


    /**
     * Re-reads the platform-default bytes as UTF-8, then URL-decodes, turning '+' into a space.
     * Returns "" on UnsupportedEncodingException, and the text undecoded on a bad percent escape.
     */
    public String toUrlDecoder(String url) {

        String value = "";
        try {
            value = new String(url.getBytes(), "UTF-8");
            value = URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {

        }
        return value;
    }

}

/*
 * Shows the player's account panel from home data fetched over the network, and opens child
 * windows from its buttons. getdata requests the data, and only a reply with code 20000 reaches
 * initview, which fills every label and badge and stores the reply in homeDataResult. Handlers
 * that need that reply (copying the id, the level window, the service page) do nothing until it
 * has arrived. Most child windows get a WindowMessage callback that calls getdata again, so the
 * panel is refreshed after they report back, while the coupon row only forwards "2" to the
 * callback given to the constructor.
 */
package com.valnonor.sdk.window;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnonor.sdk.domain.HomeDataResult;
import com.valnonor.sdk.domain.WindowMessage;
import com.valnonor.sdk.ui.BaseDialog;
import com.valnonor.sdk.ui.BaseView;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.Util;
import com.valnonor.sdk.util.ValnonorCallback;

public class WindowMyView extends BaseView implements View.OnClickListener{
    private TextView username,tv_sign,tv_task,nickname,tv_fanli1,tv_fanli2;

    private ImageView user_haed,tv_level1,tv_level2,iv_kefu,message_user;
    private ProgressBar progress;

    private LinearLayout lin_ptb,lin_coupon;
    private TextView charge_record,coupon_number,ptb_number,tv_invite,tag_tv,tv_coupon,tv_message;
    private ImageView switch_user;
    /**
     * Last reply with code 20000, kept by initview; null until the first such reply arrives, which
     * the null checks in the click handlers rely on.
     */
    private HomeDataResult homeDataResult;
    /**
     * Callback from the creator of this view; only the coupon row uses it, sending "2".
     */
    private WindowMessage windowMessage;

    /**
     * All views are looked up and given listeners before getdata runs, because the network reply
     * calls initview, which writes to these fields.
     */
    public WindowMyView(Activity mContext, WindowMessage windowMessage) {
        super(mContext);
        this.windowMessage = windowMessage;

        username= (TextView) findViewById("username");
        tv_sign= (TextView) findViewById("tv_sign");
        tv_task= (TextView) findViewById("tv_task");
        nickname= (TextView) findViewById("nickname");
        user_haed= (ImageView)findViewById("user_haed");
        tv_level1= (ImageView) findViewById("tv_level1");
        tv_level2= (ImageView) findViewById("tv_level2");
        iv_kefu= (ImageView) findViewById("iv_kefu");
        progress= (ProgressBar) findViewById("progress");
        message_user= (ImageView) findViewById("message_user");

        coupon_number= (TextView) findViewById("coupon_number");
        ptb_number= (TextView) findViewById("ptb_number");
        tv_fanli1= (TextView) findViewById("tv_fanli1");
        tv_fanli2= (TextView) findViewById("tv_fanli2");
        tv_invite= (TextView) findViewById("tv_invite");
        tag_tv= (TextView) findViewById("tag_tv");
        lin_ptb= (LinearLayout) findViewById("lin_ptb");
        lin_coupon= (LinearLayout) findViewById("lin_coupon");

        charge_record= (TextView) findViewById("charge_record");
        switch_user= (ImageView) findViewById("switch_user");

        tv_coupon= (TextView)findViewById("tv_coupon");
        tv_message= (TextView)findViewById("tv_message");

        tv_task.setOnClickListener(this);
        tv_sign.setOnClickListener(this);
        iv_kefu.setOnClickListener(this);
        switch_user.setOnClickListener(this);
        charge_record.setOnClickListener(this);
        tv_invite.setOnClickListener(this);
        progress.setOnClickListener(this);
        lin_ptb.setOnClickListener(this);
        lin_coupon.setOnClickListener(this);
        message_user.setOnClickListener(this);
        // Copies the account id as text and shows a toast; taps before any data has loaded are
        // ignored.
        username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homeDataResult == null) {
                    return;
                }
                Util.Copy(mContext, "" + homeDataResult.getData().getId());
                toast("已复制");
            }
        });

        getdata();

    }

    @Override
    protected String getLayoutId() {
        return "window_my_view";
    }

    /**
     * These are separate if chains rather than one chain, but each view id matches at most one
     * branch, so a tap still triggers a single action.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == tv_invite.getId()) {
            new WindowInvite(mContext);
        }else if (v.getId() == message_user.getId()) {
            // The message window reloads the panel whatever message it sends back, so the unread
            // badge drops after notices are read.
            new MessageWindow(mContext, new WindowMessage() {
                @Override
                public void sendmessage(String message) {
                    getdata();
                }
            });
        }

        if (v.getId() == progress.getId()) {
            if (homeDataResult!=null){
                new WindowLevel(mContext,homeDataResult);
            }

        }else if (v.getId() == lin_ptb.getId()) {
            // This window refreshes the panel only when it reports "1"; any other message leaves
            // the shown balance as it is.
            new PtbWindow(mContext, new WindowMessage() {
                @Override
                public void sendmessage(String message) {
                    if (message.equals("1")){
                        getdata();
                    }
                }
            },"1");
        }else if (v.getId() == lin_coupon.getId()) {
            // The coupon view is not opened here; the parent that built this view decides what "2"
            // means.
            windowMessage.sendmessage("2");
        }else if (v.getId() == charge_record.getId()) {
            // Any message back from the charge record window triggers a reload of the home data.
            new WindowChargeRecord(mContext, new WindowMessage() {
                @Override
                public void sendmessage(String message) {
                    getdata();
                }
            },"1");
        }

        if (v.getId() == switch_user.getId()) {
            new WindowTrumpet(mContext);
        }
        if (v.getId() == tv_sign.getId()) {
            Util.toBox(mContext,"sign");
        }else if (v.getId() == tv_task.getId()) {
            Util.toBox(mContext,"task");
        }else if (v.getId() == iv_kefu.getId()) {
            // The dialog can't be closed by tapping outside it, so only the "close" button or a
            // successful app hand-off dismisses it.
            new BaseDialog(mContext).setContentView("wx_jump_dialog")
                    .setIrrevocable()
                    .setClickListener("close", new BaseDialog.DialogClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View v) {
                            dialog.dismiss();
                        }
                    })
                    .setClickListener("jump", new BaseDialog.DialogClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View v) {
                            // The page's address comes with the home data.
                            if (homeDataResult == null) {
                                return;
                            }
                            // The web view is found in the dialog's own window, not in this panel,
                            // because it belongs to the "wx_jump_dialog" layout.
                            WebView webview = dialog.getWindow().getDecorView().getRootView().findViewById(MResource.getIdByName(mContext,
                                    "id","web"));
                            webview.loadUrl(homeDataResult.getData().getUrl());
                            webview.getSettings().setJavaScriptEnabled(true);
                            webview.getSettings().setLoadsImagesAutomatically(true);
                            webview.getSettings().setAppCacheEnabled(false);
                            webview.getSettings().setDomStorageEnabled(true);
                            // Only shouldOverrideUrlLoading changes behaviour; the other overrides
                            // just call the base WebViewClient.
                            webview.setWebViewClient(new WebViewClient(){
                                @Override
                                public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                                    return super.shouldOverrideKeyEvent(view, event);
                                }

                                @Override
                                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                    super.onReceivedError(view, errorCode, description, failingUrl);
                                }

                                @Override
                                public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                                    super.onUnhandledKeyEvent(view, event);
                                }

                                @Override
                                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                                    super.onReceivedSslError(view, handler, error);
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    // Returning false for http and https links lets the WebView
                                    // load them itself.
                                    boolean rs=false;
                                    // Non-http schemes (e.g. the WeChat app link) are handed to an external app
                                    if (!url.startsWith("http:") && !url.startsWith("https:")) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                            // The new task flag starts the target app in its own
                                            // task rather than inside this activity's stack.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            mContext.startActivity(intent);
                                            // The dialog closes only when an app accepted the
                                            // intent; if none did, the toast shows and the dialog
                                            // stays open.
                                            dialog.dismiss();
                                        } catch (ActivityNotFoundException e) {
                                            toast("请先安装微信");
                                        }
                                        // True is returned even when no app was found, so the
                                        // WebView never tries to load a scheme it can't handle.
                                        rs=true;
                                    }
                                    return rs;
                                }

                                @Override
                                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                    super.onPageStarted(view, url, favicon);
                                }

                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);
                                }
                            });
                        }
                    }).show();
        }
    }
    /**
     * Called at construction, on each getRootView call and from child-window callbacks, so a
     * request may be issued several times; each successful reply replaces homeDataResult.
     */
    public void getdata(){

        NetWork.getInstance().gethomedata( new ValnonorCallback<HomeDataResult>(){

            @Override
            public void onSuccess(HomeDataResult response) {
                // Only code 20000 updates the panel; any other code shows the server's message and
                // leaves the old values in place.
                if(response.getCode() == 20000){
                    initview(response);
                }else{
                    toast(response.getMsg());
                }
            }
            @Override
            public void onFail(Exception e) {
                // Failures are only logged, so the panel keeps whatever it showed before.
                Logger.msg(e.getMessage());
            }
        });
    }


    /**
     * Stores the reply first so that the click handlers can use it, then copies each field into
     * its view.
     */
    private void initview(HomeDataResult response){
        homeDataResult=response;
        username.setText("账号：" + response.getData().getId());
        nickname.setText(response.getData().getNickname());
        // The avatar is loaded only when the image address is neither null nor empty, so the head
        // image keeps its layout default otherwise.
        if(response.getData().getAvatar_image() != null && ! response.getData().getAvatar_image().equals("")){
            Util.loadImage(response.getData().getAvatar_image(),user_haed,1);
        }
        coupon_number.setText(response.getData().getTicket_num()+"");
        ptb_number.setText(response.getData().getBalance());

        // The bar's maximum is current experience plus grade experience: with 300 and 200 the
        // maximum is 500, the bar is set to 300 and the label reads "300 / 500".
        int max= (int) (response.getData().getExperience()+response.getData().getGrade_experience());
        progress.setMax(max);
        progress.setProgress((int) response.getData().getExperience());
        tag_tv.setText((int) response.getData().getExperience()+" / "+max);
        tv_fanli1.setText("返"+response.getData().getProportion()+"%");
        tv_fanli2.setText("返"+response.getData().getGrade_proportion()+"%");
        // Level icons are chosen by name, so grade id 3 selects the drawable "vip_level3", and a
        // drawable must exist for every grade id the server returns.
        tv_level1.setImageDrawable(MResource.getDrawable(mContext,"vip_level"+response.getData().getUser_grade_id()));
        tv_level2.setImageDrawable(MResource.getDrawable(mContext,"vip_level"+response.getData().getLast_grade_id()));

        // Each badge is shown only for a count above zero; a count of 0 hides it, although its
        // text is still set below.
        tv_coupon.setVisibility((response.getData().getUnclaimed_ticket_num() > 0) ? View.VISIBLE : View.GONE);
        tv_message.setVisibility((response.getData().getUnclaimed_notice_num() > 0) ? View.VISIBLE : View.GONE);

        tv_coupon.setText(""+response.getData().getUnclaimed_ticket_num());
        tv_message.setText(""+response.getData().getUnclaimed_notice_num());


    }
    /**
     * Each time the root view is requested, a fresh load of the home data is started before the
     * view is returned.
     */
    @Override
    public View getRootView() {
        super.getRootView();
        getdata();

        return rootView;
    }
}

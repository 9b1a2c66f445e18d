/*
 * Login panel that hands sign-in over to an external box app through a custom-scheme link. At
 * construction it checks whether the box package is installed. If it is missing, it restyles the
 * login button and shows a tip dialog whose "jump" button opens the invite page. Clicking the
 * button runs box(), which checks the install state again. If the package is present, it fires the
 * authorization link. If no activity accepts that link, it warns the user and falls back through
 * the OnLogin callback's onjump(). If the package is absent, it shows the tip dialog again.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.valnonor.sdk.domain.OnLogin;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.util.Util;

public class LoginBox extends BaseView {

    /**
     * Receives onjump() when the box app cannot take the authorization link.
     */
    private OnLogin onLogin;

    @Override
    protected String getLayoutId() {
        return "valnonor_login_box";
    }


    public LoginBox(final Activity mContext, OnLogin onLogin) {
        super(mContext);

        this.onLogin = onLogin;


        // box() runs only when BaseView's checkClick() returns false; a true result swallows the
        // click.
        findViewById("btn").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkClick())
                    box();
            }
        });

        // This check happens once, when the view is built, so the tip and the greyed button style
        // reflect the install state at that moment only.
        if (!Util.isAppInstalled(mContext, UConstants.BOX_PACKAGE_NAME)) {
            findViewById("btn").setBackgroundResource(
                    MResource.getIdByName(mContext,
                            "drawable", "button_bg21"));
            // The text set here tells the user the app was not detected; the dialog shown from
            // box() omits setText and keeps whatever text the layout holds.
            new BaseDialog(mContext)
                    .setIrrevocable()
                    .setContentView("dialog_box_tip")
                    .setText("text", "未检测到羊托游APP，无法授权请前往下载")
                    .setClickListener("close", new BaseDialog.DialogClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View v) {
                            dialog.dismiss();
                        }
                    })
                    .setClickListener("jump", new BaseDialog.DialogClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View v) {

                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(UConstants.URL_INVITE);
                            intent.setData(content_url);
                            // FLAG_ACTIVITY_NEW_TASK lets the invite page open as its own task
                            // rather than stacking inside the game's task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                            dialog.dismiss();
                        }
                    })
                    .show();
        }

    }

    private void box() {
        // The install state is read again on each click, so a user who installs the app after the
        // panel opened goes straight to authorization.
        if (Util.isAppInstalled(mContext, UConstants.BOX_PACKAGE_NAME)) {

            try {
                // ask the box app to authorize the login for this game
                String url = "yangtuobox://?type=auth_login&game_id=" + UConstants.GAME_ID + "&package=" + mContext.getPackageName() + ".valnonor_sdk";

                // The package sent gets a ".valnonor_sdk" suffix, e.g. "com.example.game" becomes
                // "com.example.game.valnonor_sdk".
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // startActivity throws ActivityNotFoundException when no installed activity
                // handles this scheme, which the catch below turns into the fallback.
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.msg(e.getLocalizedMessage());
                Toast.makeText(mContext, "当前不是最新版本的盒子请使用手机登录", Toast.LENGTH_SHORT).show();
                // After the toast, control goes back to the OnLogin owner through onjump(), the
                // same call LoginPhone makes from its "order_login" link.
                onLogin.onjump();
            }
        } else {
            // This is the same tip dialog as in the constructor, but without setText, so it
            // appears whenever a click finds the app missing.
            new BaseDialog(mContext)
                    .setIrrevocable()
                    .setContentView("dialog_box_tip")
                    .setClickListener("close", new BaseDialog.DialogClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View v) {
                            dialog.dismiss();
                        }
                    })
                    .setClickListener("jump", new BaseDialog.DialogClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View v) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(UConstants.URL_INVITE);
                            intent.setData(content_url);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }
}

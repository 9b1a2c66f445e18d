/*
 * Shows a privacy prompt that can't be dismissed by the user, with two clickable spans that open
 * the agreement and policy pages. Exit ends the process; enter records a "first" flag and calls
 * initSuccess after a short delay.
 */
package com.valnonor.sdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.valnonor.sdk.domain.OnInitListener;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.util.Util;

public class PrivacyDialog extends BaseDialog {

    public PrivacyDialog(Context context, OnInitListener initListener) {
        super(context);
        setContentView("valnonor_dialog_privacy");
        setIrrevocable();

        TextView tv = (TextView) findViewById("tv");
        // Character ranges 16 to 21 and 22 to 28 of the layout's text become links; setSpan throws
        // if the text is shorter than 28 characters.
        SpannableString ss = new SpannableString(tv.getText());
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Util.openWeb(mContext, "用户协议", UConstants.URL_AGREEMENT);
            }
        }, 16, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Util.openWeb(mContext, "隐私政策", UConstants.URL_POLICY);
            }
        }, 22, 28, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // One color span covers both links and the character between them.
        ss.setSpan(new ForegroundColorSpan(MResource.getColor(mContext, "valnonorPrimary")), 16, 28, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(ss);

        DialogClickListener listener = new DialogClickListener() {
            @Override
            public void onClick(BaseDialog dialog, View v) {
                // The dialog is dismissed before either action runs.
                dismiss();
                if (v == findViewById("tv_exit")) {
                    System.exit(0);
                } else {
                    // Storing "first" as "1" records acceptance before initialization continues.
                    Util.saveSP(mContext, "first", "1");
                    if (initListener != null) {
                        // initSuccess runs 500 ms later on the main thread, and only when a
                        // listener was given.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initListener.initSuccess();
                            }
                        }, 500);
                    }
                }
            }
        };
        setClickListener("tv_exit", listener);
        setClickListener("tv_enter", listener);
    }
}

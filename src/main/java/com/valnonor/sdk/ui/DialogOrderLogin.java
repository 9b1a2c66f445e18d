/*
 * Shows a login dialog where the user enters a username and password and must tick an agreement
 * toggle. The confirm button checks these in turn and toasts the first problem; otherwise it
 * passes both strings to the OnLogin callback without dismissing the dialog.
 */
package com.valnonor.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.OnLogin;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.util.Util;

public class DialogOrderLogin extends AlertDialog {

    private ImageView ps_close;

    private EditText et_username;
    private EditText et_password;
    private TextView btn;
    private TextView tv_agree;
    private boolean isshow = false;

    private OnLogin onLogin;

    public DialogOrderLogin(Context context, OnLogin login) {
        // The dialog style is looked up by name at runtime through MResource.
        super(context, MResource.getStyle(context, "ValnonorDialog"));
        this.onLogin = login;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing FLAG_DIM_BEHIND removes the darkened background behind the dialog.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the window interact with the soft keyboard, so the
        // EditText fields can receive input.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().addFlags(0);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(MResource.getLayoutId(getContext(), "dialog_order_login"));

        et_username = findViewById(MResource.getViewId(getContext(), "et_username"));
        et_password = findViewById(MResource.getViewId(getContext(), "et_password"));

        // tv_agree serves as the agreement checkbox; its selected state is the only record of
        // consent.
        tv_agree = findViewById(MResource.getViewId(getContext(), "tv_agree"));
        btn = findViewById(MResource.getViewId(getContext(), "btn"));
        findViewById(MResource.getViewId(getContext(), "back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(MResource.getViewId(getContext(), "tv_agreement")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openWeb(getContext(), "用户隐私协议", UConstants.URL_AGREEMENT);
            }
        });
        findViewById(MResource.getViewId(getContext(), "tv_agree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the selected state that the confirm button reads.
                tv_agree.setSelected(!tv_agree.isSelected());
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run agreement first, then password, then username, so with both fields
                // empty the password hint is shown; each field's hint text doubles as its error
                // message.
                if (!tv_agree.isSelected()) {
                    Toast.makeText(getContext(), "请先同意用户隐私协议", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_password.getText().toString())) {
                    Toast.makeText(getContext(), et_password.getHint().toString(), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_username.getText().toString())) {
                    Toast.makeText(getContext(), et_username.getHint().toString(), Toast.LENGTH_SHORT).show();
                } else {
                    // Both values are read as raw text with no trimming, so a whitespace-only name
                    // passes the isEmpty check.
                    onLogin.onLogin(et_username.getText().toString(), et_password.getText().toString());
                }
            }
        });
    }


}

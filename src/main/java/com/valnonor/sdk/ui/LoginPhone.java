/*
 * Phone-number login form with an SMS code. Tapping tv_agree flips its selected state, which
 * stands for accepting the privacy agreement. The login button requires that state plus a
 * non-empty phone and code, then passes both strings to OnLogin.onLogin. The code button needs
 * only a phone number. It calls NetWork.getCode, toasts the server message and starts a countdown
 * on itself for one specific status value.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valnonor.sdk.domain.OnLogin;
import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.util.CountDownTimerUtils;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.util.Util;
import com.valnonor.sdk.util.ValnonorCallback;

public class LoginPhone extends BaseView implements View.OnClickListener {


    TextView tv_agree;
    EditText etUsername;
    EditText etCode;
    Button btnCode;

    @Override
    protected String getLayoutId() {
        return "valnonor_login_phone";
    }

    OnLogin onLogin;

    public LoginPhone(Activity mContext, OnLogin onLogin) {
        super(mContext);
        this.onLogin = onLogin;
        // The view fields are bound once here and reused by onClick, which compares the clicked
        // view against them.
        tv_agree = (TextView) findViewById("tv_agree");
        etUsername = (EditText) findViewById("et_username");
        etCode = (EditText) findViewById("et_code");
        findViewById("btn").setOnClickListener(this);

        findViewById("tv_agreement").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.openWeb(mContext, "用户隐私协议", UConstants.URL_AGREEMENT);
            }
        });

        findViewById("order_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLogin.onjump();
            }
        });

        tv_agree.setOnClickListener(this);
        btnCode = (Button) findViewById("btn_code");
        btnCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden and the phone read before the checkClick() gate, so even a
        // rejected tap closes the keyboard.
        hideSoftKeyboard();
        String username = etUsername.getText().toString();
        if (checkClick()) {
            return;
        }

        // The agreement toggle is handled in its own if; the chain below then matches neither
        // button, so a toggle tap does nothing else.
        if (v == findViewById("tv_agree")) {
            tv_agree.setSelected(!tv_agree.isSelected());
        }
        if (v == findViewById("btn")) {
            // The agreement is checked before the fields, so an unaccepted agreement is reported
            // even when both fields are empty.
            if (!tv_agree.isSelected()) {
                toast("请先阅读并同意隐私协议");
            } else {
                String password = etCode.getText().toString();
                if (TextUtils.isEmpty(username)) {
                    // The field's hint doubles as the error prompt, so changing the hint in the
                    // layout changes this message too.
                    toast(etUsername.getHint());
                } else if (TextUtils.isEmpty(password)) {
                    toast(etCode.getHint());
                } else {
                    // The phone and code are read from the fields again at this point and passed
                    // as the two login arguments.
                    onLogin.onLogin(etUsername.getText().toString(), etCode.getText().toString());
                }

            }
        } else if (v == btnCode) {
            // Requesting a code does not require the agreement toggle, only a non-empty phone.
            if (TextUtils.isEmpty(username)) {
                toast(etUsername.getHint());
            } else {
                getCode(username);
            }
        }
    }

    private void getCode(String phone) {
        // This toast appears before the request goes out, so the user sees feedback while the
        // network call is pending.
        toast("正在获取验证码");
        NetWork.getInstance().getCode(phone, new ValnonorCallback<Result>() {
            @Override
            public void onSuccess(Result response) {
                toast(response.getB());
                // The countdown starts only when getZ() equals 20000; any other value shows the
                // getB() message and leaves btnCode untouched.
                if(response.getZ() == 20000){
                    new CountDownTimerUtils(btnCode).start();
                }
            }

            @Override
            public void onFail(Exception e) {
                // On a network failure only a generic toast and a log line result; the countdown
                // is not started.
                toast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
            }
        });
    }


}

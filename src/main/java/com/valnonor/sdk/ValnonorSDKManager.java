package com.valnonor.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.widget.Toast;

import com.valnonor.sdk.domain.LoginResult;
import com.valnonor.sdk.domain.OnInitListener;
import com.valnonor.sdk.domain.OnLogin;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.OnLogoutListener;
import com.valnonor.sdk.domain.OnPayListener;
import com.valnonor.sdk.domain.OrderInfo;
import com.valnonor.sdk.ui.BaseDialog;
import com.valnonor.sdk.ui.DialogOrderLogin;
import com.valnonor.sdk.ui.LoginBox;
import com.valnonor.sdk.ui.LoginPhone;
import com.valnonor.sdk.ui.PayValnonorDialog;
import com.valnonor.sdk.ui.PrivacyDialog;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.util.Util;
import com.valnonor.sdk.util.ValnonorCallback;
import com.valnonor.sdk.window.FloatWindowManager;

/**
 * What a game calls: init (privacy consent), login, pay, and the logout listener.
 */
public class ValnonorSDKManager {

    private static final ValnonorSDKManager INSTANCE = new ValnonorSDKManager();

    private Activity activity;
    private OnPayListener payListener;
    private OnLogoutListener logoutListener;

    public static ValnonorSDKManager getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the privacy consent until the user has entered once; after that reports initSuccess
     * at once.
     */
    public void init(Activity activity, OnInitListener listener) {
        this.activity = activity;
        UConstants.ISLAN = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (TextUtils.isEmpty(Util.getSP(activity, "first"))) {
            new PrivacyDialog(activity, listener).show();
        } else {
            listener.initSuccess();
        }
    }

    /**
     * One dialog hosts the box login, then the phone login; the phone login opens the account
     * login. The first login the server accepts closes them and shows the float button.
     */
    public void login(final Activity activity, final OnLoginListener listener) {
        this.activity = activity;
        final BaseDialog dialog = new BaseDialog(activity).setIrrevocable();
        final DialogOrderLogin[] orderLogin = new DialogOrderLogin[1];
        final ValnonorCallback<LoginResult> callback = new ValnonorCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult response) {
                if (response.getCode() != 20000) {
                    Toast.makeText(activity, response.getMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                UConstants.USERID = response.getData().id + "";
                UConstants.USERNAME = response.getData().username;
                UConstants.SHOW_WINDOW = true;
                if (orderLogin[0] != null) {
                    orderLogin[0].dismiss();
                }
                dialog.dismiss();
                FloatWindowManager.getInstance(activity).showFloatView();
                listener.loginSuccess(response.getData());
            }

            @Override
            public void onFail(Exception e) {
                Toast.makeText(activity, "连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
                Logger.msg(e.getLocalizedMessage());
            }
        };
        final OnLogin accountLogin = new OnLogin() {
            @Override
            public void onLogin(String username, String password) {
                NetWork.getInstance().accountLogin(username, password, callback);
            }

            @Override
            public void onjump() {
            }
        };
        final OnLogin phoneLogin = new OnLogin() {
            @Override
            public void onLogin(String phone, String code) {
                NetWork.getInstance().phoneLogin(phone, code, callback);
            }

            @Override
            public void onjump() {
                orderLogin[0] = new DialogOrderLogin(activity, accountLogin);
                orderLogin[0].show();
            }
        };
        // Shown first, so that the tip LoginBox raises when the box app is missing stays on top.
        dialog.show();
        dialog.setContentView(new LoginBox(activity, new OnLogin() {
            @Override
            public void onLogin(String username, String password) {
                // Never reached: LoginBox hands the login to the box app and only calls onjump.
            }

            @Override
            public void onjump() {
                dialog.setContentView(new LoginPhone(activity, phoneLogin).getRootView());
            }
        }).getRootView());
    }

    public void pay(Activity activity, OrderInfo orderInfo, OnPayListener listener) {
        this.activity = activity;
        payListener = listener;
        new PayValnonorDialog(activity, orderInfo, listener).show();
    }

    public OnPayListener getPayListener() {
        return payListener;
    }

    public void setLogoutListener(OnLogoutListener listener) {
        logoutListener = listener;
    }

    public OnLogoutListener getLogoutListener() {
        return logoutListener;
    }

    /**
     * Ends the session, removes the float button and tells the game.
     */
    public void logout() {
        UConstants.USERID = "";
        UConstants.USERNAME = "";
        UConstants.SHOW_WINDOW = false;
        FloatWindowManager.getInstance(activity).removeFloatView();
        logoutListener.logout();
    }
}

package com.valnonor.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.LoginCallback;
import com.valnonor.sdk.domain.OnInitListener;
import com.valnonor.sdk.domain.OnLoginListener;

/**
 * The game's part of the README example: init the SDK, log in once init succeeds, log the user.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ValnonorSDKManager.getInstance().init(this, new OnInitListener() {
            @Override
            public void initSuccess() {
                Log.i("game", "init success");
                ValnonorSDKManager.getInstance().login(GameActivity.this, new OnLoginListener() {
                    @Override
                    public void loginSuccess(LoginCallback user) {
                        Log.i("game", "logged in: id=" + user.id + " username=" + user.username + " uuid=" + user.uuid + " sign=" + user.sign);
                    }
                });
            }
        });
    }
}

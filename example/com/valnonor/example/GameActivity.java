/*
 * Shows the order a game drives the SDK in: the logout listener is set first, then init runs, and
 * login is started only from initSuccess, so it waits until init reports success. Every callback
 * just writes the user's fields to the log.
 */
package com.valnonor.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.LoginCallback;
import com.valnonor.sdk.domain.OnInitListener;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.OnLogoutListener;

/**
 * The game's part of the README example: set the logout listener, init the SDK, log in once init
 * succeeds, log the user.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before init and login, because ValnonorSDKManager.logout calls this listener
        // directly.
        ValnonorSDKManager.getInstance().setLogoutListener(new OnLogoutListener() {
            @Override
            public void logout() {
                Log.i("game", "logged out");
            }

            @Override
            public void switchuser(LoginCallback user) {
                Log.i("game", "switched to: id=" + user.id + " username=" + user.username + " uuid=" + user.uuid + " sign=" + user.sign);
            }
        });
        ValnonorSDKManager.getInstance().init(this, new OnInitListener() {
            @Override
            public void initSuccess() {
                Log.i("game", "init success");
                // GameActivity.this is needed here because, inside the listener, this is the
                // OnInitListener.
                ValnonorSDKManager.getInstance().login(GameActivity.this, new OnLoginListener() {
                    @Override
                    public void loginSuccess(LoginCallback user) {
                        // Reached only with the data of a LoginResult whose code was 20000.
                        Log.i("game", "logged in: id=" + user.id + " username=" + user.username + " uuid=" + user.uuid + " sign=" + user.sign);
                    }
                });
            }
        });
    }
}

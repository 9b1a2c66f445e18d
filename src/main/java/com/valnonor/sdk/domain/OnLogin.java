package com.valnonor.sdk.domain;

/**
 * What a login view hands on: the typed account and secret, or a jump to the next way to log in.
 */
public interface OnLogin {
    void onLogin(String username, String password);

    void onjump();
}

package com.valnonor.sdk.domain;

/**
 * The game's login listener.
 */
public interface OnLoginListener {
    void loginSuccess(LoginCallback callback);
}

package com.valnonor.sdk.domain;

/**
 * The game's listener for the user leaving: a logout, or a switch to one of the sub-accounts.
 */
public interface OnLogoutListener {
    void logout();

    void switchuser(LoginCallback callback);
}

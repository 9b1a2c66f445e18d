package com.valnonor.sdk.domain;

/**
 * Answer of a login: code 20000 with the user in data, or the reason in msg.
 */
public class LoginResult {
    private int code;
    private String msg;
    private LoginCallback data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public LoginCallback getData() {
        return data;
    }
}

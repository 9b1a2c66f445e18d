package com.valnonor.sdk.domain;

/**
 * Plain public-field holder for a pay result: code 1 paid, -1 failed, -10 cancelled, -11 web pay
 * not completed.
 */
public class PayCallback {
    public int code;
    public String msg;
    public String amount;

    public PayCallback(int code, String msg, String amount) {
        this.code = code;
        this.msg = msg;
        this.amount = amount;
    }
}

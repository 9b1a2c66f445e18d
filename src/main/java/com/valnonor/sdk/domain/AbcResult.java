package com.valnonor.sdk.domain;

/**
 * Server answer: code (20000 for success), a (1 when a gift was handed out), b the message and c
 * the payload.
 */
public class AbcResult {
    private int code;
    private int a;
    private String b;
    private String c;

    public int getCode() {
        return code;
    }

    public int getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public String getC() {
        return c;
    }
}

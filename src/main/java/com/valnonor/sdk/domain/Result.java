package com.valnonor.sdk.domain;

/**
 * Server answer: z is the code (20000 for success), b the message, c the payload (a code, a pay
 * string or a page address) and order_num the order made.
 */
public class Result {
    private int z;
    private String b;
    private String c;
    private String order_num;

    public int getZ() {
        return z;
    }

    public String getB() {
        return b;
    }

    public String getC() {
        return c;
    }

    public String getOrder_num() {
        return order_num;
    }
}

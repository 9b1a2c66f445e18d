/*
 * Carries login result values in five public mutable fields with no accessors or checks.
 */
package com.valnonor.sdk.domain;

public class LoginCallback {
    public int id;
    public int authType;
    public String username;
    public String sign;
    public String uuid;
}

/*
 * ValnonorSDKManager.init calls initSuccess directly when Util.getSP(activity, "first") is not
 * empty.
 */
package com.valnonor.sdk.domain;

public interface OnInitListener {
    void initSuccess();
}

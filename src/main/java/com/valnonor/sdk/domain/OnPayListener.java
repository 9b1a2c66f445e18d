/*
 * ValnonorSDKManager.pay hands it to PayValnonorDialog and keeps it for getPayListener.
 */
package com.valnonor.sdk.domain;

public interface OnPayListener {
    void onPaySuccess(PayCallback callback);

    void onPayFail(PayCallback callback);
}

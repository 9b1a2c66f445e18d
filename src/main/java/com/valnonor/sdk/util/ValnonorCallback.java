package com.valnonor.sdk.util;

/**
 * Answer of one NetWork call, always delivered on the main thread.
 */
public interface ValnonorCallback<T> {
    void onSuccess(T response);

    void onFail(Exception e);
}

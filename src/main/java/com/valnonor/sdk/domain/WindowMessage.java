package com.valnonor.sdk.domain;

/**
 * Message from a window or page back to the one that opened it.
 */
public interface WindowMessage {
    void sendmessage(String message);
}

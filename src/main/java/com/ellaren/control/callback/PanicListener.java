/*
 * Callback interface through which a panic alert request reports its outcome.
 */
package com.ellaren.control.callback;

/**
 * Result of a panic alert: sent, refused with the raw failure, or an expired session.
 */
public interface PanicListener {
    void onUnauthorized();

    /**
     * failure is passed on as received, not turned into a message.
     */
    void onFailure(Object failure);

    void onSuccess();
}

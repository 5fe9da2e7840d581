/*
 * Callback through which a service call such as ChangePasswordTask reports.
 */
package com.ellaren.control.callback;

/**
 * Result of a service call: its result object, an error message, or an expired session.
 */
public interface ServiceCallback {
    /**
     * result is typed Object, so the receiver casts it; ChangePasswordTask passes a Camera2.
     */
    void onSuccess(Object result);

    void onError(String error);

    void onUnauthorized();
}

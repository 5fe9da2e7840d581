package com.ellaren.control.callback;

/**
 * Result callback: success, a failure with its reason, or an unauthorized session with its code.
 */
public interface ResultCallback2 {
    void onSuccess();
    void onFailure(Object message);
    void onUnauthorized(String code);
}

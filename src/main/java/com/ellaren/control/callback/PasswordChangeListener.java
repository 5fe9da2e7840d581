package com.ellaren.control.callback;

/**
 * The interface Password change listener.
 */
public interface PasswordChangeListener {
    /**
     * On unauthorized.
     */
    void onUnauthorized();

    /**
     * On success.
     */
    void onSuccess();

    /**
     * On error.
     *
     * @param errorMessage the error message
     */
    void onError(String errorMessage);
}

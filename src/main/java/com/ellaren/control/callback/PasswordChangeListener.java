package com.ellaren.control.callback;

/**
 * The interface Password change listener.
 */
public interface PasswordChangeListener {
    /**
     * On start.
     */
    void onStart();

    /**
     * On success.
     */
    void onSuccess();

    /**
     * On failure.
     *
     * @param errorMessage the error message
     */
    void onFailure(String errorMessage);
}

package com.ellaren.control.callback;

/**
 * The interface Auth callback.
 *
 */
public interface AuthCallback {
    /**
     * On result.
     *
     * @param result the result
     */
    void onResult(boolean result);
}

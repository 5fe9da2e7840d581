package com.ellaren.control.callback;

/**
 * Base interface for callbacks that can report an unauthorized request.
 */
public interface BaseListener {

    /**
     * On unauthorized.
     */
    void onUnauthorized();
}

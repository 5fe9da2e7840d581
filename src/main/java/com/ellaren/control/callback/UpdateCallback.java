package com.ellaren.control.callback;

/**
 * The interface Update callback.
 */
public interface UpdateCallback {
    /**
     * On start.
     */
    void onStart();

    /**
     * On finish.
     */
    void onFinish();

    /**
     * On error.
     */
    void onError();
}

package com.ellaren.control.callback;

/**
 * The interface Result callback.
 */
public interface ResultCallback {
    /**
     * Called when an operation begins.
     */
    void onStart();

    void onError(Object message);

    void onFinish();
}

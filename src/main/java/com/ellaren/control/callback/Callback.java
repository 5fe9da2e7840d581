package com.ellaren.control.callback;

/**
 * The interface Callback is a generic callback which contains the three base events an operation
 * can have.
 */
public interface Callback {
    /**
     * On start.
     */
    void onStart();

    /**
     * On error.
     *
     * @param object the error
     */
    void onError(Object object);

    /**
     * On finish.
     */
    void onFinish();
}

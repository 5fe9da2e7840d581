package com.ellaren.control.callback;

/**
 * The interface Camera callback.
 */
public interface CameraCallback extends BaseListener {
    /**
     * On result.
     *
     * @param result the result
     */
    void onResult(String result);

    /**
     * On failure.
     *
     * @param e the error integer / or string
     */
    void onError(Object e);
}

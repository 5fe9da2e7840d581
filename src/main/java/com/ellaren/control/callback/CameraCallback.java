package com.ellaren.control.callback;

/**
 * The interface Camera callback.
 */
public interface CameraCallback extends BaseListener {
    /**
     * On camera created.
     *
     * @param camera the created camera
     */
    void onCameraCreated(Object camera);

    /**
     * On create failed.
     *
     * @param message the error message
     */
    void onCreateFailed(String message);
}

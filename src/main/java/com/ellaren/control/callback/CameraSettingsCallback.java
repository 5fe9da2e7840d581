package com.ellaren.control.callback;

import com.ellaren.model.Camera2;

/**
 * Reports the result of deleting a camera; failures carry the error text.
 */
public interface CameraSettingsCallback {
    /**
     * On success.
     *
     * @param camera the deleted camera
     */
    void onSubmitted(Camera2 camera);

    /**
     * On failure.
     *
     * @param message the error text
     */
    void showError(String message);
}

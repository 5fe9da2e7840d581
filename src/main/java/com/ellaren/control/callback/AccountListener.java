package com.ellaren.control.callback;

import com.ellaren.model.Camera2;

/**
 * The interface Account listener.
 */
public interface AccountListener extends BaseListener{

    /**
     * On camera updated.
     *
     * @param newCamera the new camera
     */
    void onCameraUpdated(Camera2 newCamera);

    /**
     * On error.
     *
     * @param errorMessage the error message
     */
    void onError(String errorMessage);
}

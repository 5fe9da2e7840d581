package com.ellaren.control.callback;

import com.ellaren.model.Camera2;

/**
 * The interface Account listener.
 */
public interface AccountListener extends BaseListener{

    /**
     * On camera loaded.
     *
     * @param newCamera the new camera
     */
    void onCameraLoaded(Camera2 newCamera);

    /**
     * On email changed.
     *
     * @param email the email
     */
    void onEmailChanged(String email);
}

package com.ellaren.control.callback;

import com.ellaren.model.Camera2;
import com.ellaren.model.TimeSeries;

/**
 * The interface Camera detail listener.
 *
 */
public interface CameraDetailListener {
    void onUnauthorized();

    void onNotPermitted();

    /**
     * On error.
     *
     * @param e the error
     */
    void onError(Object e);

    /**
     * On data loaded.
     *
     * @param data      the data
     * @param newCamera the camera
     */
    void onSuccess(TimeSeries data, Camera2 newCamera);
}

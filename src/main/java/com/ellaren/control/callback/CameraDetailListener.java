package com.ellaren.control.callback;

import com.ellaren.model.Camera2;
import com.ellaren.model.TimeSeries;

/**
 * The interface Camera detail listener.
 *
 */
public interface CameraDetailListener {
    /**
     * On start.
     */
    void onStart();

    /**
     * On finish.
     */
    void onFinish();

    /**
     * On data loaded.
     *
     * @param data      the data
     * @param newCamera the camera
     */
    void onDataLoaded(TimeSeries data, Camera2 newCamera);

    /**
     * On error.
     *
     * @param e the error
     */
    void onError(Object e);
}

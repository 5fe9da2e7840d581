package com.ellaren.control.callback;

/**
 * The interface Camera listener.
 */
public interface CameraListener extends BaseListener{

    /**
     * On load failed.
     *
     * @param message the error message
     */
    void onLoadFailed(String message);


    /**
     * Called when the cameras have been loaded.
     */
    void onCamerasLoaded();
}

package com.ellaren.control.callback;

/**
 * The interface Camera listener.
 */
public interface CameraListener extends BaseListener{

    /**
     * On uid changed.
     *
     * @param uid the uid
     */
    void onUidChanged(String uid);


    /**
     * Called when the camera state is reset.
     */
    void onReset();
}

package com.ellaren.control.callback;

/**
 * Interface to get the device info of a camera
 */
public interface DeviceInfoListener extends BaseListener{

    /**
     * On device info
     * @param uid
     * @param username
     * @param password
     */
    void onDeviceInfo(String uid,String username,String password);
}

package com.ellaren.control.callback;

import com.ellaren.auth.CameraBrand;
import com.ellaren.model.Camera2;

/**
 * Reports the outcome of a camera ownership check.
 */
public interface RegistrationListener extends BaseListener {

    /**
     * On registered.
     */
    void onRegistered();

    /**
     * On registered the camera with another email
     *
     * @param email the other email
     */
    void onRegisteredCamera(String email);

    /**
     * Called when the ownership check fails on the server side.
     */
    void onServerError();


    /**
     * The host view of a registration control. It supplies the device being registered and
     * receives state changes.
     */
    interface ControlView extends BaseListener {

        /**
         * Get registered device
         *
         * @return the registered device (if there is any)
         */
        Camera2 getDevice();

        /**
         * On invalid uid.
         */
        void onInvalidUid();

        /**
         * On release with result.
         *
         * @param skipWifi the skip wifi
         */
        void releaseWithDelete(boolean skipWifi);

        /**
         * Called after releaseWithDelete once the device is released.
         */
        void onReleased();

        /**
         * Get wifi type.
         *
         * @return the wifi type
         */
        CameraBrand getWifiType();

        /**
         * Move forward with preset delay.
         *
         * @param sleep  the sleep
         * @param resume the resume
         */
        void moveForward(int sleep, boolean resume);

        /**
         * Called when the device can proceed to registration.
         */
        void onReadyToRegister();

        /**
         * On skip requested.
         */
        void onSkipRequested();

        /**
         * On waiting.
         */
        void onWaiting();

        /**
         * On idle.
         */
        void onIdle();
    }
}

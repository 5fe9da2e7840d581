package com.ellaren.control.callback;

/**
 * Receives progress of a Wi-Fi setup; onConfigured may arrive on a timer thread.
 */
public interface WifiConfigListener {


    /*
     * On started wifi configuration.
     */
    void onStarted();

    /**
     * on Configured.
     *
     * @param success on configuration success
     */
    void onConfigured(boolean success);

    /**
     * on wifi configuration error.
     */
    void onError();
}

package com.ellaren.control.callback;

/**
 * The interface Update callback.
 */
public interface UpdateCallback {
    /**
     * A newer version exists and must be installed.
     */
    void onUpdateRequired();

    /**
     * A newer version exists.
     */
    void onUpdateAvailable();

    /**
     * No newer version, or the check failed.
     */
    void onNoUpdate();
}

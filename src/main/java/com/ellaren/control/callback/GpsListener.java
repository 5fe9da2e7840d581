package com.ellaren.control.callback;

/**
 * Interface to reload the GPS list.
 */
public interface GpsListener {
    /**
     * Called when GPS access has been enabled.
     */
    void onGpsEnabled();
}

package com.ellaren.control.callback;

/**
 * Interface to reload the GPS list.
 */
public interface GpsListener {
    /**
     * Called when the GPS list should be reloaded.
     */
    void onGpsUpdate();
}

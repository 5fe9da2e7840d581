package com.ellaren.control.callback;

import com.ellaren.model.CameraGroup;

import java.util.ArrayList;

/**
 * The interface Profile listener for profile actions.
 */
public interface ProfileListener {
    /**
     * On unauthorized.
     */
    void onUnauthorized();

    /**
     * On error.
     */
    void onError();

    /**
     * Callback when gets data.
     *
     * @param data the groups
     */
    void onGroupsLoaded(ArrayList<CameraGroup> data);

    /**
     * Nested listener that reports the chosen mosaic action as an untyped object.
     */
    interface MosaicSelectionListener {
        void onMosaicSelected(Object action);
    }
}

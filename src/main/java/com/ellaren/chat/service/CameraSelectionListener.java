/*
 * Callbacks raised when a camera is chosen or its state changes, with a nested listener for index
 * and page changes.
 */
package com.ellaren.chat.service;

import com.ellaren.model.Camera2;

public interface CameraSelectionListener {
    void onCameraSelected(Camera2 camera);
    void onStateChanged(final Camera2 camera, final int state);

    interface ModeListener {
        void onIndexChanged(int index);
        void onPageChanged(int page);
    }
}

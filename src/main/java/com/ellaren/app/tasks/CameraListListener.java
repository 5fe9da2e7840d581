/*
 * Receives a loaded camera list, a fallback list, an error message id or an unauthorized signal.
 */
package com.ellaren.app.tasks;

import com.ellaren.model.Camera2;

import java.util.List;

public interface CameraListListener {
    void onCamerasLoaded(List<Camera2> list);
    void onFallbackLoaded(List<Camera2> list);
    void onError(int message);
    void onUnauthorized();
}

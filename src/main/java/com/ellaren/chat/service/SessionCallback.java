/*
 * Handles the response of the camera-list request started by SessionInitializer. On success it
 * parses the cameras with CameraParser and posts SuccessRunnable; on error it posts ErrorRunnable.
 * Both runnables read the listener from this object on the UI thread.
 */
package com.ellaren.chat.service;

import android.app.Activity;

import com.ellaren.control.callback.CameraListener;
import com.ellaren.core.view.Utils;
import com.ellaren.network.ControllerClient;
import com.ellaren.util.CameraParser;
import com.fasterxml.jackson.databind.JsonNode;

class SessionCallback implements ControllerClient.ResponseCallback {
    final Activity activity;
    final CameraListener listener;

    SessionCallback(final SessionInitializer initializer, final Activity activity, final CameraListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onError(Object response) {
        // Errors are discarded once the activity is no longer active, so no error callback reaches
        // a finished screen.
        if (!Utils.activityIsActive(activity))
            return;
        activity.runOnUiThread(new ErrorRunnable(this, response));
    }

    @Override
    public void onSuccess(Object response) {
        JsonNode responseObject = (JsonNode)response;
        // Parsing happens before the UI post, so onCamerasLoaded runs only after the cameras are
        // parsed.
        CameraParser.parseCameras(activity, responseObject);
        activity.runOnUiThread(new SuccessRunnable(this));
    }
}

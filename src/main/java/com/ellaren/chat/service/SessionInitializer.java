/*
 * Starts loading the camera list in its constructor through CameraService.fetchZowee, with
 * SessionCallback delivering the result. If starting the request throws, the listener gets
 * onLoadFailed with an empty message.
 */
package com.ellaren.chat.service;

import android.app.Activity;

import com.ellaren.control.callback.CameraListener;
import com.ellaren.domain.service.CameraService;
import com.ellaren.util.BreadcrumbLogger;

public class SessionInitializer {

    public SessionInitializer(final Activity activity, final CameraListener listener) {
        try {
            CameraService.fetchZowee(activity, new SessionCallback(this, activity, listener));
        } catch (Exception e) {
            listener.onLoadFailed("");
            BreadcrumbLogger.logOnly(e.getMessage());
        }
    }
}

/*
 * Reads and writes the push-notification switches of one camera on the server. The camera is
 * addressed by its numeric id appended to the path.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.model.PushSettings;
import com.ellaren.network.ApiRequest;
import com.ellaren.network.ControllerClient;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraNotificationService {

    public static void getCameraNotifications(Context context, int cameraId, ControllerClient.ResponseCallback callback) {
        ControllerClient.get(context, "https://videoportal.example/api/mobile/cameras/notifications/" + cameraId, callback);
    }

    /**
     * Copies all five flags from bell into the body and sends them with PUT, so the server gets
     * the full set on each call, not just the changed flags. A null bell throws
     * NullPointerException before any request is made.
     */
    public static void updateCameraNotifications(Context context, PushSettings bell, int cameraId, ControllerClient.ResponseCallback callback) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("all", bell.isPushAllEnable());
        json.put("panic", bell.isPushPanic());
        json.put("status", bell.isPushStatus());
        json.put("movement", bell.isPushMovement());
        json.put("neural", bell.isPushNeural());
        ControllerClient.send(context, "https://videoportal.example/api/mobile/cameras/notifications/" + cameraId, json, ApiRequest.HttpMethod.PUT, callback);
    }
}

/*
 * Static helpers that build fixed portal endpoint addresses and pass them, with the caller's
 * callback, to ControllerClient, which performs the request and reports the result.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.network.ApiRequest;
import com.ellaren.network.ControllerClient;

import org.json.JSONObject;

public class AuthApi {

    public static void requestAuthCheck(Context context, ControllerClient.ResponseCallback callback) {
        // The query parameter is part of the fixed address, so every call sends the same request.
        String uri = "https://portal.video.example/api/mobile/v2/authenticate/check?auth=true";
        ControllerClient.get(context, uri, callback);
    }

    public static void requestWhitelabel(Context context, ControllerClient.ResponseCallback callback) {
        String uri = "https://portal.video.example/api/mobile/users/whitelabel";
        ControllerClient.get(context, uri, callback);
    }

    /**
     * The camera id is appended to the path, and an empty JSON object is sent as the POST body.
     */
    public static void requestCameraPermission(Context context, int cameraId, ControllerClient.ResponseCallback callback) {
        String uuid = "https://portal.video.example/api/mobile/cameras/permission/" + cameraId;
        ControllerClient.send(context, uuid, new JSONObject(), ApiRequest.HttpMethod.POST, callback);
    }
}

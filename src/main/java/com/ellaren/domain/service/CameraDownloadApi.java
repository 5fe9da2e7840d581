/*
 * Builds a video download request for one camera and sends it through ControllerClient.sendAuto
 * with the caller's callback.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.network.ControllerClient;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraDownloadApi {

    /**
     * The title and the start and finish values go into the JSON body unchanged; a JSONException
     * from put reaches the caller instead of being caught here.
     */
    public static void downloadCameraVideo(Context context, int cameraId, String title, long start, long finish, ControllerClient.ResponseCallback callback) throws JSONException {
        String path = "https://portal.video.example/api/cameras/download/" + cameraId;
        JSONObject object = new JSONObject();
        object.put("title", title);
        object.put("start", start);
        object.put("finish", finish);
        ControllerClient.sendAuto(context, path, object, callback);
    }
}

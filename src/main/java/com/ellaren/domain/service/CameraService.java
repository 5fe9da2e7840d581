/*
 * Wraps the camera endpoints: deletion, publishing a P2P camera, config updates, access keys, OTA
 * lookups and UID checks. Each request method builds a JSONObject from its arguments or from a
 * Camera2 and passes it to ControllerClient with the HTTP method needed. Results come back only
 * through the callback. isValidCameraUid is a purely local check and sends no request.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.model.Camera2;
import com.ellaren.network.ApiRequest;
import com.ellaren.network.ControllerClient;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraService {

    /**
     * Deletion uses DELETE with a body holding the reason id and a free-text description, while
     * the camera id goes in the path.
     */
    public static void deleteCamera(Context context, int cameraId, int reasonId, String description, ControllerClient.ResponseCallback callback) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("CameraDeletionReasonId", reasonId);
        json.put("deletionDescription", description);
        ControllerClient.send(context, "https://videoportal.example/api/mobile/cameras/delete/" + cameraId, json, ApiRequest.HttpMethod.DELETE, callback);
    }

    public static void fetchZowee(Context context, ControllerClient.ResponseCallback callback) {
        ControllerClient.get(context, "https://videoportal.example/api/mobile/cameras/zowee", callback);
    }

    /**
     * The camera's stream name is sent as uid.
     */
    public static void sendAccessKey(Context context, Camera2 camera, ControllerClient.ResponseCallback callback) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uid", camera.getStreamName());
        ControllerClient.sendAuto(context, "https://videoportal.example/api/mobile/cameras/accessKey", json, callback);
    }

    public static void getOtaUpdate(Context context, String station, ControllerClient.ResponseCallback callback) {
        ControllerClient.get(context, "https://videoportal.example/api/mobile/cameras/ota/" + station, callback);
    }

    /**
     * Used by publishCamera. It marks the camera as P2P and sets new_password to true on each
     * publish, taking the stream name, device login, password, title and factory from the Camera2.
     */
    private static JSONObject buildCameraJson(Camera2 camera) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("is_p2p", true);
        json.put("streamName", camera.getStreamName());
        json.put("p2p_login", camera.getDeviceLogin());
        json.put("p2p_pass", camera.getDevicePassword());
        json.put("title", camera.getTitle());
        json.put("factory", camera.getFactory());
        json.put("new_password", true);
        return json;
    }

    public static void publishCamera(Context context, Camera2 camera, ControllerClient.ResponseCallback callback) throws JSONException {
        JSONObject json = buildCameraJson(camera);
        ControllerClient.sendAuto(context, "https://videoportal.example/api/mobile/cameras/publish", json, callback);
    }

    // A valid UID has exactly 20 alphanumeric characters, at least one of them a digit.
    public static boolean isValidCameraUid(String uid) {
        // The pattern alone accepts any all-alphanumeric string with at least one digit, and the
        // length is checked on the next line. For example, 19 letters plus one digit passes, the
        // same with one letter fewer fails, and 20 letters fail. A null uid throws
        // NullPointerException at length().
        Pattern pattern = Pattern.compile("^[A-Za-z0-9]*\\d+[A-Za-z0-9]*$");
        return uid.length() == 20 && pattern.matcher(uid).matches();
    }

    public static void updateCameraConfig(Context context, String url, Camera2 camera, ControllerClient.ResponseCallback callback) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("title", camera.getTitle());
        json.put("p2p_pass", camera.getDevicePassword());
        // Only the title and device password are sent, with PATCH, and the target camera comes
        // from camera.getRemoteId() in the path.
        ControllerClient.send(context, "https://videoportal.example/api/mobile/cameras/" + camera.getRemoteId() + "/config", json, ApiRequest.HttpMethod.PATCH, callback);
    }

    public static void validateDuplicateUid(Context context, String uid, Camera2 camera, ControllerClient.ResponseCallback callback) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uid", camera.getStreamName());
        ControllerClient.sendAuto(context, "https://videoportal.example/api/mobile/cameras/validateduplicatedUID", json, callback);
    }
}

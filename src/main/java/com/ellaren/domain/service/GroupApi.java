/*
 * Static helpers that build portal addresses for group lists, group messages and group permissions
 * and pass them to ControllerClient with the caller's callback.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.network.ControllerClient;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupApi {

    public static void requestUserGroups(Context context, int id, ControllerClient.ResponseCallback callback) {
        // An id of 0 selects the address without an id suffix; any other value, negatives
        // included, is appended to the path.
        String api = id != 0
                ? "https://portal.video.example/api/mobile/users/groups/" + id
                : "https://portal.video.example/api/mobile/users/groups";
        ControllerClient.get(context, api, callback);
    }

    /**
     * The JSON body carries groupId, message and timestamp as given; a JSONException from put
     * reaches the caller.
     */
    public static void sendGroupMessage(Context ctx, int groupId, String message, long timestamp, ControllerClient.ResponseCallback callback) throws JSONException {
        String api = "https://portal.video.example/api/mobile/users/message";
        JSONObject object = new JSONObject();
        object.put("groupId", groupId);
        object.put("message", message);
        object.put("timestamp", timestamp);
        ControllerClient.sendAuto(ctx, api, object, callback);
    }

    public static void requestGroupPermission(Context context, int id, ControllerClient.ResponseCallback callback) {
        // The group id is appended to the path and fetched with GET.
        String uuid = "https://portal.video.example/api/mobile/groups/permission/" + id;
        ControllerClient.get(context, uuid, callback);
    }
}

/*
 * Lists, filters, marks and deletes notification history entries, each identified by a rowKey
 * string. Delete and post put the rowKey in a JSON body and send it with DELETE or POST to the
 * same history path. The reads use GET and carry their arguments in the path or query string.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.model.CameraNotificationSchedule;
import com.ellaren.network.ApiRequest;
import com.ellaren.network.ControllerClient;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHistoryService {

    public static void deleteNotificationHistory(Context context, String rowKey, ControllerClient.ResponseCallback callback) throws JSONException {
        JSONObject deleteNotification = new JSONObject();
        deleteNotification.put("rowKey", rowKey);
        ControllerClient.send(context, "https://videoportal.example/api/mobile/notification/history", deleteNotification, ApiRequest.HttpMethod.DELETE, callback);
    }

    public static void getNotificationHistory(Context context, ControllerClient.ResponseCallback callback) {
        ControllerClient.get(context, "https://videoportal.example/api/mobile/notification/history", callback);
    }

    /**
     * Builds a query string only from the filters that are set; null strings and a zero camera id
     * are skipped.
     */
    public static void getFilteredNotificationHistory(Context context, CameraNotificationSchedule filters, boolean moreItems, ControllerClient.ResponseCallback callback) {
        StringBuilder params = new StringBuilder();

        String typeNotification = filters.getTypeNotification();
        int cameraId = filters.getCameraId();
        String timeStart = filters.getTimeStartUtc();
        String timeFinish = filters.getTimeFinishUtc();

        if (typeNotification != null) {
            params.append("typeNotification=").append(typeNotification);
        }

        if (timeStart != null) {
            // An ampersand is added only when the builder already holds a parameter, so the first
            // parameter present gets none.
            if (params.length() > 0) params.append("&");
            params.append("timeStart=").append(timeStart);
        }

        if (timeFinish != null) {
            if (params.length() > 0) params.append("&");
            params.append("timeFinish=").append(timeFinish);
        }

        // A cameraId of 0 means no camera filter, so it is left out.
        if (cameraId != 0) {
            if (params.length() > 0) params.append("&");
            params.append("cameraId=").append(cameraId);
        }

        if (moreItems) {
            if (params.length() > 0) params.append("&");
            params.append("moreItems=true");
        }

        // For example, with only cameraId 7 and moreItems true the path ends
        // historyType?cameraId=7&moreItems=true, and with nothing set it ends historyType with no
        // question mark.
        String url = "https://videoportal.example/api/mobile/notification/historyType" + (params.length() > 0 ? "?" + params.toString() : "");
        ControllerClient.get(context, url, callback);
    }

    public static void getTopNotificationHistory(Context context, String rowKey, ControllerClient.ResponseCallback callback) {
        // The rowKey is appended directly to the path.
        ControllerClient.get(context, "https://videoportal.example/api/mobile/notification/history/top/" + rowKey, callback);
    }

    public static void postNotificationHistory(Context context, String rowKey, ControllerClient.ResponseCallback callback) throws JSONException {
        JSONObject postNotification = new JSONObject();
        postNotification.put("rowKey", rowKey);
        ControllerClient.send(context, "https://videoportal.example/api/mobile/notification/history", postNotification, ApiRequest.HttpMethod.POST, callback);
    }
}

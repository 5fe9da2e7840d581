/*
 * Lists recordings, fetches timelapse metadata for a camera and requests removal of a record, all
 * through GET calls on ControllerClient.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.network.ControllerClient;

public class RecordService {

    /**
     * The record name is appended to the path as given, and this call uses GET like the other two.
     */
    public static void deleteRecord(Context context, String recordName, ControllerClient.ResponseCallback callback) {
        ControllerClient.get(context, "https://videoportal.example/api/mobile/cameras/record/delete/" + recordName, callback);
    }

    public static void getMyRecords(Context context, ControllerClient.ResponseCallback callback) {
        ControllerClient.get(context, "https://videoportal.example/api/mobile/myrecords", callback);
    }

    public static void getTimelapseMetadata(Context context, int cameraId, ControllerClient.ResponseCallback callback) {
        ControllerClient.get(context, "https://videoportal.example/api/mobile/cameras/timelapses/" + cameraId + "/metadata", callback);
    }
}

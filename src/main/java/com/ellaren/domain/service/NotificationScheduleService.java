/*
 * Fetches one camera's notification schedule with a GET whose path ends in the camera id. The
 * reply goes straight to the callback.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.network.ControllerClient;

public class NotificationScheduleService {

    public static void getNotificationSchedule(Context context, int cameraId, ControllerClient.ResponseCallback callback) {
        ControllerClient.get(context, "https://videoportal.example/api/mobile/notification-schedule/" + cameraId, callback);
    }
}

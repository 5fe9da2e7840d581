/*
 * Triggers a panic alert for one camera with a sendAuto call that passes null as the body. The
 * camera id is in the path, and the outcome comes back via the callback.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.network.ControllerClient;

public class PanicAlertService {

    public static void sendPanicAlert(Context context, int cameraId, String userName, String userPhone, ControllerClient.ResponseCallback callback) {
        ControllerClient.sendAuto(context, "https://videoportal.example/api/mobile/panicAlert/" + cameraId, null, callback);
    }
}

/*
 * Fetches the signed-in user's camera list with one bodyless GET and hands the reply to the
 * callback. It keeps no state.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.network.ControllerClient;

public class MyCamerasService {

    public static void getMyCameras(Context context, ControllerClient.ResponseCallback callback) {
        ControllerClient.get(context, "https://videoportal.example/api/mobile/mycameras", callback);
    }
}

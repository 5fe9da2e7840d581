/*
 * Fetches the dashboard list with a single GET and passes the reply to the callback. It holds no
 * state.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.network.ControllerClient;

public class DashboardService {

    public static void getDashboards(Context context, ControllerClient.ResponseCallback callback) {
        ControllerClient.get(context, "https://videoportal.example/api/mobile/dashboards/", callback);
    }
}

/*
 * Sets a new password from a token, sending both in one JSON body through
 * ControllerClient.sendAuto. The outcome arrives only via the callback.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.network.ControllerClient;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPasswordService {

    public static void resetPassword(Context context, String token, String newPassword, ControllerClient.ResponseCallback callback) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("token", token);
        json.put("newPassword", newPassword);
        ControllerClient.sendAuto(context, "https://videoportal.example/api/mobile/newPassword", json, callback);
    }
}

/*
 * Starts password recovery by sending the user's email in a JSON body through
 * ControllerClient.sendAuto. The server's reply reaches the caller only through the callback.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.network.ControllerClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordRecoveryService {

    public static void recoverPassword(Context context, String email, ControllerClient.ResponseCallback callback) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("email", email);
        ControllerClient.sendAuto(context, "https://videoportal.example/api/mobile/recoveryPassword", json, callback);
    }
}

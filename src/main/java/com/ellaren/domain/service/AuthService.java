/*
 * Builds small JSON bodies for sign-in, email confirmation and token checks and hands each to
 * ControllerClient, which does the network work. The methods share no state and can be called in
 * any order.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.EllarenApplication;
import com.ellaren.network.ControllerClient;
import com.ellaren.util.BreadcrumbLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthService {

    /**
     * The token goes under the key token. If token is null, JSONObject.put removes that key, so
     * the body is then an empty object. The server's answer reaches the caller only through
     * callback.
     */
    public static void validateToken(Context context, String token, ControllerClient.ResponseCallback callback) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("token", token);
        ControllerClient.sendAuto(context, EllarenApplication.confirmEmailUrl, json, callback);
    }

    /**
     * Takes no callback. Any exception while building or posting the body is logged as a warning
     * and swallowed, so the caller never learns whether the email was requested.
     */
    public static void sendConfirmationEmail(Context context, int whiteLabelId, String userEmail) {
        try {
            JSONObject json = new JSONObject();
            json.put("email", userEmail);
            json.put("whitelabelId", whiteLabelId);
            ControllerClient.post(context, EllarenApplication.generateEmailConfirmationUrl, json);
        } catch (Exception e) {
            BreadcrumbLogger.captureWarning("Error to send confirmation email", e);
        }
    }

    /**
     * The login value is sent under the key email, next to the password, and the result arrives
     * only through callback.
     */
    public static void login(Context context, String login, String password, ControllerClient.ResponseCallback callback) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("email", login);
        json.put("password", password);
        ControllerClient.sendAuto(context, "https://videoportal.example/auth/session" + "", json, callback);
    }
}

/*
 * Changes the password and saves profile and push settings. Each request sends a JSON body through
 * sendAuto and returns the result via callback.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.model.User;
import com.ellaren.network.ControllerClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UserService {

    public static void changePassword(Context context, String currentPassword, String newPassword, ControllerClient.ResponseCallback callback) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("newPassword", newPassword);
        json.put("currentPassword", currentPassword);
        ControllerClient.sendAuto(context, "https://videoportal.example/api/mobile/changePassword", json, callback);
    }

    /**
     * Sends the profile and all the push flags read here in one body, so the server gets the whole
     * set on each call. A null user throws NullPointerException before any request is made.
     */
    public static void updateUser(Context context, User user, ControllerClient.ResponseCallback callback) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", user.getName());
        json.put("email", user.getEmail());
        json.put("nickname", user.getNickname());
        json.put("pushAll", user.isPushAllEnable());
        json.put("pushMovement", user.isPushMovement());
        json.put("pushPanic", user.isPushPanic());
        json.put("pushStatus", user.isPushStatus());
        json.put("pushChat", user.isPushChat());
        json.put("pushNeural", user.isPushNeural());
        json.put("allowSendLocation", user.isAllowSendLocation());
        ControllerClient.sendAuto(context, "https://videoportal.example/api/mobile/updateUser", json, callback);
    }
}

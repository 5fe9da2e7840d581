/*
 * Looks up a personal panic entry with a GET whose path joins the user id and panic key with a
 * slash.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.network.ControllerClient;

public class PersonalPanicService {

    public static void getPersonalPanic(Context context, String userId, String panicKey, ControllerClient.ResponseCallback callback) {
        ControllerClient.get(context, "https://videoportal.example/api/mobile/personalPanic/" + userId + "/" + panicKey, callback);
    }
}

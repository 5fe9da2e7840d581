/*
 * Sends feedback to the single score URL held on EllarenApplication, either as an empty body or as
 * a full score.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.EllarenApplication;
import com.ellaren.network.ControllerClient;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackService {

    /**
     * Posts an empty JSON object to the same URL as submitScore, so only the body tells the server
     * which of the two requests it is.
     */
    public static void submitFeedbackRequest(Context context, ControllerClient.ResponseCallback callback) {
        JSONObject json = new JSONObject();
        ControllerClient.sendAuto(context, EllarenApplication.sendScoreUrl, json, callback);
    }

    public static void submitScore(Context context, int score, String justification, ControllerClient.ResponseCallback callback) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("score", score);
        json.put("scoreJustification", justification);
        // responseChannel is fixed to MOBILE for each score sent by this method.
        json.put("responseChannel", "MOBILE");

        ControllerClient.sendAuto(context, EllarenApplication.sendScoreUrl, json, callback);
    }
}

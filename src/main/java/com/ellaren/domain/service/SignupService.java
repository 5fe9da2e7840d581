/*
 * Creates an account by copying known fields from a map into JSON and sending it through sendAuto,
 * with the result returned via callback.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.network.ControllerClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupService {

    public static void signUp(Context context, HashMap<String, Object> userJson, ControllerClient.ResponseCallback callback) throws JSONException {
        ControllerClient.sendAuto(context, "https://videoportal.example/auth/signup", buildSignupJson(userJson), callback);
    }

    /**
     * Copies thirteen fixed keys from the map and ignores any others. A key missing from the map
     * gives null, which JSONObject.put treats as a removal, so that field is simply absent from
     * the body.
     */
    public static JSONObject buildSignupJson(HashMap<String, Object> userJson) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", userJson.get("name"));
        json.put("email", userJson.get("email"));
        json.put("password", userJson.get("password"));
        json.put("phone", userJson.get("phone"));
        json.put("rg", userJson.get("rg"));
        json.put("cpf", userJson.get("cpf"));
        json.put("cep", userJson.get("cep"));
        json.put("state", userJson.get("state"));
        json.put("city", userJson.get("city"));
        json.put("street", userJson.get("street"));
        json.put("number", userJson.get("number"));
        json.put("district", userJson.get("district"));
        json.put("complement", userJson.get("complement"));
        return json;
    }
}

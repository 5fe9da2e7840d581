/*
 * Sends phone sign-in requests as JSON through ControllerClient.sendAuto and maps each reply to
 * the matching callback method. sendSms and resendCode share requestCode and differ only in which
 * callback they report to. validateCode posts the number with the code to a separate endpoint. A
 * JSONException while building a body is reported as ResponseStatus.UNKNOW_ERROR instead of being
 * thrown.
 */
package com.ellaren.data.remote;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.ellaren.auth.ResponseStatus;
import com.ellaren.network.ControllerClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phone sign-in at the server: it asks for the SMS code of a number (again on resend), and checks
 * the code, which signs the number in with the session cookie.
 */
public class PhoneAuthService {

    public void sendSms(Activity activity, String phoneNumber, Location location, final PhoneAuthCallback callback) {
        // Without a location both coordinates are null, so the request carries only the phone
        // number.
        Object latitude = location == null ? null : location.getLatitude();
        Object longitude = location == null ? null : location.getLongitude();
        // The reply body is not read; any success counts as the SMS being sent.
        requestCode(activity, phoneNumber, latitude, longitude, new ControllerClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                callback.onSmsSent();
            }

            @Override
            public void onError(Object error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Asks for a new code; the one sent before no longer signs in.
     */
    public void resendCode(Activity activity, String phoneNumber, Object latitude, Object longitude,
                           final PhoneAuthCallback.CodeCallback callback) {
        // The coordinates are passed as given, so a caller can reuse the values it sent with
        // sendSms.
        requestCode(activity, phoneNumber, latitude, longitude, new ControllerClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                callback.onCodeSent();
            }

            @Override
            public void onError(Object error) {
                callback.onError(error);
            }
        });
    }

    public void validateCode(Activity activity, String phoneNumber, String code, final PhoneAuthCallback.CodeCallback callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("phone", phoneNumber);
            json.put("code", code);
            // The reply's content is ignored, and success alone means the code was accepted.
            ControllerClient.sendAuto(activity, "https://videoportal.example/auth/phone", json, new ControllerClient.ResponseCallback() {
                @Override
                public void onSuccess(Object response) {
                    callback.onCodeValidated();
                }

                @Override
                public void onError(Object error) {
                    callback.onError(error);
                }
            });
        } catch (JSONException e) {
            // A failure to build the body reaches the same onError as a server error.
            callback.onError(ResponseStatus.UNKNOW_ERROR);
        }
    }

    /**
     * The server sends the number a new code by SMS. A null coordinate is left out of the body.
     */
    private static void requestCode(Context context, String phoneNumber, Object latitude, Object longitude,
                                    ControllerClient.ResponseCallback callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("phone", phoneNumber);
            // With org.json, put with a null value removes the key rather than writing JSON null.
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            ControllerClient.sendAuto(context, "https://videoportal.example/auth/phone/sms", json, callback);
        } catch (JSONException e) {
            callback.onError(ResponseStatus.UNKNOW_ERROR);
        }
    }
}

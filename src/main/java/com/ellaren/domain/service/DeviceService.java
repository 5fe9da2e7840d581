/*
 * Registers this phone for push messages. registerDevice gathers a device id, the Firebase token,
 * the model and the OS version, then runs the POST on a background AsyncTask. If the token or id
 * is empty, it reports through the callback and sends nothing.
 */
package com.ellaren.domain.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.ellaren.core.view.Utils;
import com.ellaren.network.ApiRequest;
import com.ellaren.network.ControllerClient;
import com.ellaren.util.BreadcrumbLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceService {

    public static void registerDevice(Context context, String firebaseToken, ControllerClient.ResponseCallback callback) throws JSONException {
        String idCel;
        JSONObject json = new JSONObject();

        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // ANDROID_ID is preferred, and Build.SERIAL is used only when it is empty.
            idCel = !Utils.validateStringEmpty(androidId) ? androidId : Build.SERIAL;
            // Both values must be non-empty. The error message says which was empty; for example,
            // a blank token shows fcmToken empty= true.
            if (Utils.validateStringEmpty(firebaseToken) || Utils.validateStringEmpty(idCel)) {
                if (callback != null) {
                    callback.onError("Error to verify inconsistency" + "\nidCel empty= " + Utils.validateStringEmpty(idCel) + "\nfcmToken empty= " + Utils.validateStringEmpty(firebaseToken));
                }
                return;
            }
        } catch (Exception e) {
            // If reading the setting throws, the id falls back to Build.SERIAL and the empty
            // checks are skipped, so the request still goes out.
            idCel = Build.SERIAL;
        }

        String model = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;

        json.put("id", idCel);
        json.put("firebaseToken", firebaseToken);
        json.put("model", model);
        json.put("os", "Android");
        json.put("osVersion", osVersion);

        // The parameters are positional and unpacked by index in doInBackground, so the order
        // context, url, method, body must match there.
        new RegisterDeviceTask(callback).execute(context, "https://videoportal.example/api/mobile/users/devices", ApiRequest.HttpMethod.POST, json);
    }

    /**
     * Holds only the callback. The request runs in doInBackground, and any exception there is
     * logged rather than reported to the callback.
     */
    static class RegisterDeviceTask extends AsyncTask<Object, Void, Void> {
        ControllerClient.ResponseCallback callback;

        RegisterDeviceTask(ControllerClient.ResponseCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Object... params) {
            // These casts assume the order set in registerDevice; a different order throws
            // ClassCastException.
            Context context = (Context) params[0];
            String url = (String) params[1];
            ApiRequest.HttpMethod method = (ApiRequest.HttpMethod) params[2];
            JSONObject json = (JSONObject) params[3];
            try {
                ControllerClient.send(context, url, json, method, callback);
            } catch (Exception e) {
                BreadcrumbLogger.logException(e);
            }
            return null;
        }
    }
}

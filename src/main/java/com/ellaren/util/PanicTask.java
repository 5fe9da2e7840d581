/*
 * Builds a JSON body from the token and location params and posts it, in the background, to the
 * panic alert endpoint for the camera id through ControllerClient.sendAuto. The answer goes to
 * PanicListener as success, unauthorized, or a failure carrying the raw error object.
 */
package com.ellaren.util;

import android.content.Context;
import android.os.AsyncTask;

import com.ellaren.control.callback.PanicListener;
import com.ellaren.core.view.Utils;
import com.ellaren.network.ControllerClient;

import org.json.JSONObject;

/**
 * Sends the panic alert of a camera. Params: context, camera id, user token, latitude, longitude;
 * the token and the location (null when unknown) go with the alert.
 */
public class PanicTask extends AsyncTask<Object, Integer, Void> {

    private PanicListener listener;

    public PanicTask(PanicListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Object... params) {
        Context context = (Context) params[0];
        // The unboxing throws here, outside any catch, if params[1] is null or not an Integer.
        int cameraId = (Integer) params[1];
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so an unknown location is sent
            // without the latitude and longitude fields.
            json.put("token", params[2]);
            json.put("latitude", params[3]);
            json.put("longitude", params[4]);
        } catch (Exception e) {
            // A failed put is only logged, and the alert still goes out with the keys added before
            // the failure.
            BreadcrumbLogger.logException(e);
        }
        ControllerClient.sendAuto(context, "https://videoportal.example/api/mobile/panicAlert/" + cameraId, json, new ControllerClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                listener.onSuccess();
            }

            @Override
            public void onError(Object error) {
                if (Utils.isUnauthorized(error)) {
                    listener.onUnauthorized();
                } else {
                    listener.onFailure(error);
                }
            }
        });
        return null;
    }
}

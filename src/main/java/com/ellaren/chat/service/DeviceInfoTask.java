/*
 * Looks up a device's OTA information by UID and hands its model, version and address strings to a
 * DeviceInfoListener. doInBackground only starts the CameraService request, and the result arrives
 * later through the callback, so the task itself always returns null.
 */
package com.ellaren.chat.service;

import android.content.Context;
import android.os.AsyncTask;

import com.ellaren.control.callback.DeviceInfoListener;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.service.CameraService;
import com.ellaren.network.ControllerClient;
import com.fasterxml.jackson.databind.JsonNode;

public class DeviceInfoTask extends AsyncTask<Object, Integer, JsonNode> {

    private Context context;
    private DeviceInfoListener listener;

    public DeviceInfoTask(Context context, DeviceInfoListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected JsonNode doInBackground(Object... params) {
        if (params.length > 0) {
            String uid = (String) params[0];
            // An empty UID, or no arguments at all, means no request is made and the listener is
            // never called.
            if (uid.length() > 0) {
                CameraService.getOtaUpdate(context, uid, new ControllerClient.ResponseCallback() {
                    @Override
                    public void onError(final Object response) {
                        // Errors other than unauthorized are dropped, so the listener hears
                        // nothing for them.
                        if (Utils.isUnauthorized(response))
                            listener.onUnauthorized();
                    }

                    @Override
                    public void onSuccess(final Object responseObject) {
                        JsonNode jsonObject = (JsonNode)responseObject;
                        // Missing fields become empty strings rather than null.
                        String model = jsonObject.has("model") ? jsonObject.get("model").asText() : "";
                        String version = jsonObject.has("version") ? jsonObject.get("version").asText() : "";
                        String address = jsonObject.has("address") ? jsonObject.get("address").asText() : "";
                        listener.onDeviceInfo(model, version, address);
                    }
                });
            }
        }

        return null;
    }
}

/*
 * Runs a chain of asynchronous steps, starting in the constructor: the server request, then the
 * camera login, then storing the camera. Each step starts only from the success of the step
 * before. Every failure ends the chain with one call to the ServiceCallback.
 */
package com.ellaren.control.service;

import android.content.Context;

import app.device.callback.DeviceCallback;
import camera.connect.CameraLogin;

import com.ellaren.control.callback.ServiceCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.database.CameraDao;
import com.ellaren.domain.service.CameraService;
import com.ellaren.model.Camera2;
import com.ellaren.network.ControllerClient;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Replaces the default "admin" password of a P2P camera, starting on creation: it fetches the
 * camera's access key from the server, logs in with "admin" and sets the key on the device. On
 * success the camera, saved with the new password, is handed to the callback.
 */
public class ChangePasswordTask {

    public ChangePasswordTask(final Context context, final Camera2 camera, final ServiceCallback callback) {
        try {
            CameraService.sendAccessKey(context, camera, new ControllerClient.ResponseCallback() {
                @Override
                public void onError(Object error) {
                    // An expired session goes to onUnauthorized; every other error is turned into
                    // a message string.
                    if (Utils.isUnauthorized(error)) {
                        callback.onUnauthorized();
                    } else {
                        callback.onError(Utils.getMessageString(error));
                    }
                }

                @Override
                public void onSuccess(Object response) {
                    JsonNode json = (JsonNode) response;
                    // With no body, or with no p2p_pass field, there is no key to set, so the
                    // chain stops with an empty message.
                    if (json == null || !json.has("p2p_pass")) {
                        callback.onError("");
                        return;
                    }
                    // The key is written onto the camera object before that object is passed to
                    // the login.
                    camera.setDevicePassword(json.get("p2p_pass").asText());
                    new CameraLogin().loginPlayer(camera, "admin", new DeviceCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            callback.onError("");
                        }

                        @Override
                        public void onDeviceFound(Camera2 device) {
                            // The camera is stored before the callback learns of success.
                            CameraDao.addCamera(context, device);
                            callback.onSuccess(device);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while calling sendAccessKey are reported with their message
            // instead of reaching the caller.
            callback.onError(e.getMessage());
        }
    }
}

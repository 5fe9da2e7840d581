package com.ellaren.chat.service;

import android.app.Activity;

import com.ellaren.control.callback.CameraCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.auth.CameraBrand;
import com.ellaren.auth.ResponseStatus;
import com.ellaren.database.CameraDao;
import com.ellaren.model.Camera2;
import com.ellaren.domain.service.CameraService;
import com.ellaren.grupoft.R;
import com.ellaren.network.ControllerClient;
import com.ellaren.util.BreadcrumbLogger;
import com.fasterxml.jackson.databind.JsonNode;
import com.alvobex.player.TutkConnection;
import app.device.cloud.DeviceInfoParser;
import app.device.callback.DeviceCallback;
import camera.connect.CameraLogin;

public class CameraCreator {

    private CameraCallback callback;
    private Activity activity;
    private Camera2 camera;
    private String originalName;
    private boolean activated;

    public CameraCreator(Activity activity, Camera2 camera, CameraCallback callback) {
        this.callback = callback;
        this.activity = activity;
        this.camera = camera;
        this.originalName = camera.getDevicePassword();
        createCamera();
    }

    private void showError(Object message) {
        final String message2 = Utils.getMessageString(message);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Utils.isUnauthorized(message)) {
                    callback.onUnauthorized();
                } else {
                    String error = activity.getResources().getString(R.string.error_title);
                    if (message2.equals("User can't publish camera".toUpperCase()) || message2.contains(ResponseStatus.NO_HAS_PERMISSION.toString())) {
                        error = activity.getResources().getString(R.string.easycam_msg_not_permission);
                    }
                    callback.onCreateFailed(error);
                }
            }
        });
        BreadcrumbLogger.addBreadcrumb(message2);
    }

    private void showException(Exception e) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onCreateFailed(activity.getResources().getString(R.string.error_title));
            }
        });
        BreadcrumbLogger.addBreadcrumb(e.getMessage());
    }

    private void createCamera() {
        try {
            CameraService.publishCamera(activity, camera, new ControllerClient.ResponseCallback() {
                @Override
                public void onError(Object error) {
                    showError(error);
                }

                @Override
                public void onSuccess(Object result) {
                    JsonNode node = (JsonNode) result;
                    final int id = node.get("id").asInt();
                    camera.setRemoteId(id);
                    camera.setPlan(node.has("plan") ? node.get("plan").asText() : "aovivo");
                    camera.setP2P(true);
                    camera.setOwner(true);
                    camera.setHasDownload(true);
                    camera.setDevicePassword(node.has("p2p_pass") ? node.get("p2p_pass").asText() : "admin");
                    if (DeviceInfoParser.parse(camera.getStreamName()) != null) {
                        camera.setFactory(CameraBrand.INTELBRAS.toString());
                    }
                    CameraLogin login = new CameraLogin();
                    login.loginPlayer(camera, originalName, new DeviceCallback() {

                        @Override
                        public void onSuccess() {
                            camera.setDevicePassword(originalName);
                            showError(ResponseStatus.ERROR_NOT_CREATED);
                        }

                        @Override
                        public void onError() {
                            camera.setDevicePassword(originalName);
                            showError(ResponseStatus.ERROR_NOT_CREATED);
                        }

                        @Override
                        public void onDeviceFound(Camera2 createdCamera) {
                            activated = CameraDao.addCamera(activity, camera);

                            TutkConnection tutkConnection = new TutkConnection();
                            tutkConnection.switchToCamera(camera.getStreamName(), true);
                            tutkConnection.connectOnly(camera.getTitle(), camera.getStreamName(), camera.getDeviceLogin(), camera.getDevicePassword());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (activated) {
                                        callback.onCameraCreated(CameraDao.getCameraById(activity, id));
                                    } else {
                                        callback.onCreateFailed(activity.getResources().getString(R.string.error_title));
                                    }
                                }
                            });

                        }
                    });
                }
            });
        } catch (Exception e) {
            showException(e);
        }
    }
}

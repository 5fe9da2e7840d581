package com.ellaren.chat.service;

import android.app.Activity;

import com.ellaren.core.view.Utils;
import com.ellaren.app.tasks.CameraListTask;
import com.ellaren.database.CameraDao;
import com.ellaren.database.UserDao;
import com.ellaren.model.Camera2;
import com.ellaren.domain.service.AuthApi;
import com.ellaren.network.ControllerClient;
import com.ellaren.util.BreadcrumbLogger;
import com.fasterxml.jackson.databind.JsonNode;

public class PermissionLoader {

    private PermissionCallback callback;

    private Camera2 camera;

    private boolean allowTimeline = false;
    private boolean allowDownload = false;
    private boolean allowPlayback = false;
    private Activity activity;

    public PermissionLoader(Activity context, PermissionCallback callback) {
        this.callback = callback;
        this.activity = context;
    }

    private void dispatchResult(final Object message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!allowTimeline) {
                    CameraDao.removeCamera(activity, camera);
                    CameraListTask.buildCameraList(activity);
                    callback.onFailure(message);
                } else {
                    callback.onLoaded(camera);
                }
            }
        });
    }

    public void loadPermissions(Object... params) {
        int remoteId = 0;
        if (UserDao.getUser(activity) == null) return;
        if (params.length > 0) {
            this.camera = (Camera2) params[0];
            remoteId = this.camera.getRemoteId();
            allowDownload = this.camera.isPublicCamera();
            allowPlayback = this.camera.isAllowEmbed();
            allowTimeline = this.camera.isOwner();
        }

        try {
            AuthApi.requestCameraPermission(activity, remoteId,
                    new ControllerClient.ResponseCallback() {
                        @Override
                        public void onError(Object error) {
                            if (Utils.isNotHasPermission(error)) {
                                dispatchResult(error);
                                // dispatchResult already reports the failure for a camera that is
                                // not the user's own; an owned one is retried through onFailure.
                                if (!allowTimeline) {
                                    return;
                                }
                            }
                            callback.onFailure(error);
                        }

                        @Override
                        public void onSuccess(final Object result) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    JsonNode node = (JsonNode) result;
                                    boolean groupAccess = false;
                                    if (node.has("hasGroup")) {
                                        groupAccess = node.get("hasGroup").asBoolean();
                                    }
                                    boolean hasTimeline = true;
                                    boolean hasDownload = false;
                                    if (!allowTimeline && !allowDownload && !allowPlayback) {
                                        hasTimeline = false;
                                        if (node.has("permissions")) {
                                            JsonNode permissions = node.get("permissions");
                                            if (permissions.has("can_see_camera_timeline")) {
                                                hasTimeline = permissions.get("can_see_camera_timeline").asBoolean();
                                            }
                                            if (permissions.has("can_see_camera_download") && permissions.get("can_see_camera_download").asBoolean()) {
                                                hasDownload = true;
                                            }
                                        }
                                    } else {
                                        hasDownload = true;
                                    }
                                    if (node.has("stream_url")) {
                                        if (!camera.getFactory().equals("ZOWEE") && !camera.getFactory().equals("INTELBRAS")) {
                                            camera.setStreamUrl(node.get("stream_url").asText());
                                        }
                                    }
                                    camera.setHasGroup(groupAccess);
                                    camera.setHasDownload(hasDownload);
                                    camera.setHasTimeline(hasTimeline);
                                    callback.onLoaded(camera);
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
            dispatchResult(null);
        }
    }

    public interface PermissionCallback {
        void onFailure(Object message);

        void onLoaded(Camera2 camera2);
    }
}

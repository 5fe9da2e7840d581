/*
 * Loads one camera's details and its recording metadata from the server and hands them to a
 * listener as a Camera2 and a TimeSeries. fetchCamera requires a locally stored user and keeps it
 * in a field, and the success callback later compares that user's id with the response to mark
 * ownership. Server errors are sorted into unauthorized, not permitted or general error, and local
 * failures report onError with null.
 */
package com.ellaren.app.tasks;

import android.app.Activity;

import com.ellaren.database.UserDao;
import com.ellaren.model.Camera2;
import com.ellaren.model.TimeSeries;
import com.ellaren.model.User;
import com.ellaren.control.callback.CameraDetailListener;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.service.RecordService;
import com.ellaren.network.ControllerClient.ResponseCallback;
import com.ellaren.util.BreadcrumbLogger;
import com.fasterxml.jackson.databind.JsonNode;

import org.json.JSONObject;

public class CameraDetailLoader {

    private CameraDetailListener listener;
    private Activity activity;
    /**
     * Set by fetchCamera before the request and read by the success callback to decide ownership.
     */
    private User user;

    public CameraDetailLoader(Activity activity, CameraDetailListener listener){
        this.activity = activity;
        this.listener = listener;
    }

    public void fetchCamera(final int remoteId){
        try {
            user = UserDao.getUser(activity);
            // Without a stored user no request is sent, and the listener gets onError with a null
            // argument.
            if (user == null) {
                if (listener != null) {
                    listener.onError(null);
                }
                return;
            }
            RecordService.getTimelapseMetadata(activity, remoteId, new ResponseCallback() {
                @Override
                public void onError(Object errorFeedback) {
                    // Unauthorized is tested before missing permission, so feedback matching both
                    // ends in onUnauthorized.
                    if (Utils.isUnauthorized(errorFeedback)) {
                        if (listener != null) {
                            listener.onUnauthorized();
                        }
                    } else if (Utils.isNotHasPermission(errorFeedback)) {
                        if (listener != null) {
                            listener.onNotPermitted();
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(errorFeedback);
                        }
                    }
                }

                @Override
                public void onSuccess(Object response) {
                    TimeSeries timeSeries = null;
                    Camera2 camera2;
                    // With no listener the response is not parsed at all.
                    if (listener != null) {
                        JsonNode node = (JsonNode) response;
                        camera2 = new Camera2();
                        // Each missing field falls back to 0, empty text or false. If the response
                        // has no camera object, the listener still receives a Camera2 with none of
                        // these fields set.
                        if (node.has("camera")) {
                            JsonNode cameraJson = node.get("camera");
                            camera2.setRemoteId(cameraJson.has("id") ? cameraJson.get("id").asInt() : 0);
                            camera2.setStreamName(cameraJson.has("streamName") ? cameraJson.get("streamName").asText() : "");
                            camera2.setTitle(cameraJson.has("title") ? cameraJson.get("title").asText() : "");
                            camera2.setPlan(cameraJson.has("planSlug") ? cameraJson.get("planSlug").asText() : "");
                            camera2.setP2P(cameraJson.has("isp2p") ? cameraJson.get("isp2p").asBoolean() : false);
                            camera2.setFactory(cameraJson.has("factory") ? cameraJson.get("factory").asText() : "");
                            camera2.setDeviceLogin(cameraJson.has("p2pLogin") ? cameraJson.get("p2pLogin").asText() : "");
                            camera2.setDevicePassword(cameraJson.has("p2pPass") ? cameraJson.get("p2pPass").asText() : "");
                            camera2.setStreamUrl(cameraJson.has("streamURL") ? cameraJson.get("streamURL").asText() : "");
                            camera2.setWebrtcData(cameraJson.has("webRTCData") ? cameraJson.get("webRTCData").asText() : "");
                            boolean isMine = false;
                            try {
                                // userId is read from the top level of the response, not from the
                                // camera object. A match with the stored user's id marks the
                                // camera as owned, and any failure leaves it not owned.
                                if (node.has("userId")) {
                                    int userId = node.get("userId").asInt();
                                    isMine = user.getId() == userId;
                                }
                            } catch (Exception e) {
                                BreadcrumbLogger.logException(e);
                            }
                            camera2.setOwner(isMine);
                        }
                        // If metadata is absent, get returns null and toString throws. The
                        // exception is dropped, and the listener receives a null TimeSeries
                        // alongside the camera.
                        try {
                            JSONObject metadataJson = new JSONObject(node.get("metadata").toString());
                            timeSeries = new TimeSeries(metadataJson);
                        } catch (Exception e){ }
                        listener.onSuccess(timeSeries, camera2);
                    }
                }
            });
        } catch (Exception e){
            BreadcrumbLogger.logException(e);
            if (listener != null) {
                listener.onError(null);
            }
        }
    }

}

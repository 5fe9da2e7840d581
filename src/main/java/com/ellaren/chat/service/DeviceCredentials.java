/*
 * Runs two server queries for the camera account held by the object. fetchP2pPassword reads the
 * p2p_pass field from the access-key response, and checkOwner asks whether the camera's UID is
 * already registered and, if so, by whom. Each method wraps its CameraService call in a try block,
 * so a thrown exception reaches the listener as an error instead of escaping. Results arrive on
 * whatever thread the network callback uses, because nothing here switches to the UI thread.
 */
package com.ellaren.chat.service;

import android.app.Activity;

import com.ellaren.control.callback.RegistrationListener;
import com.ellaren.control.callback.ResultListener;
import com.ellaren.core.view.Utils;
import com.ellaren.database.UserDao;
import com.ellaren.domain.service.CameraService;
import com.ellaren.model.Camera2;
import com.ellaren.model.User;
import com.ellaren.network.ControllerClient;
import com.ellaren.util.BreadcrumbLogger;
import com.fasterxml.jackson.databind.JsonNode;

public class DeviceCredentials {

    private Activity activity;
    private Camera2 account;

    public DeviceCredentials(Activity activity, Camera2 account) {
        this.activity = activity;
        this.account = account;
    }

    public void fetchP2pPassword(final ResultListener listener) {
        try {
            CameraService.sendAccessKey(activity, account, new ControllerClient.ResponseCallback() {
                @Override
                public void onError(Object response) {
                    listener.onError(response);
                }

                @Override
                public void onSuccess(Object response) {
                    if (response instanceof JsonNode) {
                        JsonNode json = (JsonNode) response;
                        // A response without p2p_pass still counts as success and passes null, so
                        // callers must handle a null password.
                        String p2pPassword = json.has("p2p_pass") ? json.get("p2p_pass").asText() : null;
                        listener.onSuccess(p2pPassword);
                    } else {
                        // Any response that is not a JSON node is reported as an error with no
                        // payload.
                        listener.onError(null);
                    }
                }
            });
        } catch (Exception e) {
            BreadcrumbLogger.logOnly(e.getMessage());
            listener.onError(null);
        }
    }

    public void checkOwner(final RegistrationListener listener) {
        try {
            User user = UserDao.getUser(activity);

            // Without a stored user there is no token to send, so the check ends as a server error
            // before any request is made.
            if (user == null) {
                if (listener != null)
                    listener.onServerError();
                return;
            }

            CameraService.validateDuplicateUid(activity, user.getToken(), account, new ControllerClient.ResponseCallback() {
                @Override
                public void onError(Object response) {
                    if (Utils.isUnauthorized(response))
                        listener.onUnauthorized();
                    else listener.onServerError();
                }

                @Override
                public void onSuccess(Object response) {
                    JsonNode jsonObject = (JsonNode)response;
                    // Only an explicit true in exists marks the camera as taken; a missing field
                    // or false both lead to onRegistered.
                    if (jsonObject.has("exists") && jsonObject.get("exists").asBoolean()) {
                        // An empty string is passed when the server omits the owner's email.
                        String ownerEmail = jsonObject.has("ownerEmail") ? jsonObject.get("ownerEmail").asText() : "";
                        listener.onRegisteredCamera(ownerEmail);
                    }
                    else {
                        listener.onRegistered();
                    }
                }
            });
        } catch (Exception e) {
            BreadcrumbLogger.logOnly(e.getMessage());
            listener.onServerError();
        }
    }
}

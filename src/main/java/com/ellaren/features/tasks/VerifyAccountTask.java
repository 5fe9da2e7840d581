/*
 * Requests an auth check from AuthApi. On success it saves the user the server returns and then
 * tells the listener. An unauthorized reply becomes onFailure with its message, and any other
 * error goes to onError.
 */
package com.ellaren.features.tasks;

import android.app.Activity;

import com.ellaren.auth.UserProfileMapper;
import com.ellaren.core.view.Utils;
import com.ellaren.database.UserDao;
import com.ellaren.domain.service.AuthApi;
import com.ellaren.features.listeners.VerifyAccountListener;
import com.ellaren.network.ControllerClient;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Checks with the server that the signed-in account is authenticated, and stores the account it
 * answers with.
 */
public class VerifyAccountTask {

    private final VerifyAccountListener listener;

    public VerifyAccountTask(VerifyAccountListener listener) {
        this.listener = listener;
    }

    public void execute(Activity activity) {
        AuthApi.requestAuthCheck(activity, new ControllerClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                JsonNode user = (JsonNode) response;
                // The profile is built from the reply, with its email passed separately; Jackson's
                // path gives an empty string for a missing field, so the email is never null.
                UserDao.saveUser(activity, UserProfileMapper.parseProfile(user, user.path("email").asText()));
                // Verification is reported only after the user has been saved.
                listener.onVerified();
            }

            @Override
            public void onError(Object error) {
                if (Utils.isUnauthorized(error)) {
                    listener.onFailure(Utils.getMessageString(error));
                } else {
                    listener.onError(error);
                }
            }
        });
    }
}

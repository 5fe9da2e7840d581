/*
 * Changes the user's password on the server and, on success, merges the returned user object into
 * the locally stored user through UserProfileMapper. updateUser needs a stored user before it
 * sends anything. The listener receives onSuccess, onUnauthorized, or onError with a message taken
 * from the server feedback, or an empty message for local failures.
 */
package com.ellaren.app.tasks;

import android.app.Activity;

import com.ellaren.auth.UserProfileMapper;
import com.ellaren.database.UserDao;
import com.ellaren.model.User;
import com.ellaren.control.callback.PasswordChangeListener;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.service.UserService;
import com.ellaren.network.ControllerClient.ResponseCallback;
import com.ellaren.util.BreadcrumbLogger;
import com.fasterxml.jackson.databind.JsonNode;

public class UserProfileUpdater {

    private Activity activity;
    private PasswordChangeListener listener;

    public UserProfileUpdater(Activity activity, PasswordChangeListener listener){
        this.activity = activity;
        this.listener = listener;
    }

    public void updateUser(String current, String newPass) {
        try {
            final User user = UserDao.getUser(activity);
            if (user != null) {

                UserService.changePassword(activity, current, newPass, new ResponseCallback() {
                    @Override
                    public void onError(Object errorFeedback) {
                        if (listener == null) return;
                        if (Utils.isUnauthorized(errorFeedback)) {
                            listener.onUnauthorized();
                        } else {
                            listener.onError(Utils.getMessageString(errorFeedback));
                        }
                    }

                    @Override
                    public void onSuccess(Object response) {
                        try {
                            JsonNode node = (JsonNode) response;
                            // The profile data sits under the user key of the response. The user
                            // loaded before the request is the one that gets updated.
                            node = node.get("user");
                            UserProfileMapper.updateProfile(activity, node, user);
                            if (listener != null){
                                listener.onSuccess();
                            }
                        } catch (Exception e) {
                            // A failed merge is logged and reported with an empty message even
                            // though the server call itself succeeded.
                            BreadcrumbLogger.logException(e);
                            if (listener != null){
                                listener.onError("");
                            }
                        }
                    }
                });

            } else {
                // With no stored user, no request is sent.
                if (listener != null) listener.onError("");
            }
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
            if (listener != null) listener.onError("");
        }
    }

}

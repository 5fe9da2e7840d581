/*
 * Saves changes to the stored user on the server and reports the outcome through a SaveListener.
 * Each of updateSettings, updateFlag and updateProfile loads the user from the local database,
 * changes some fields, and sends the user with this object as the callback. onSuccess then merges
 * the response into that same user with UserProfileMapper and passes the result on. The user field
 * is shared between a request and its callback, so it holds whichever user the most recent update
 * call loaded.
 */
package com.ellaren.app.tasks;

import android.app.Activity;

import com.ellaren.auth.UserProfileMapper;
import com.ellaren.database.UserDao;
import com.ellaren.model.User;
import com.ellaren.control.callback.SaveListener;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.service.UserService;
import com.ellaren.network.ControllerClient.ResponseCallback;
import com.ellaren.util.BreadcrumbLogger;
import com.fasterxml.jackson.databind.JsonNode;

public class UserSettingsUpdater implements ResponseCallback {

    private SaveListener listener;
    private Activity activity;
    private User user;

    public UserSettingsUpdater(Activity activity, SaveListener listener){
        this.activity = activity;
        this.listener = listener;
    }

    public void updateSettings(boolean pushAll, boolean pushMovement, boolean pushStatus,
                               boolean pushPanic, boolean pushChat, boolean pushNeural, boolean allowSendLocation){
        // Without a listener this method, like the other two update methods, returns before any
        // request is sent.
        if (listener == null) return;
        try {
            user = UserDao.getUser(activity);
            if (user == null) {
                listener.onError();
                return;
            }
            // Every setting is overwritten, so a caller changing one flag must pass the current
            // values of the others, as ChangeStatusTask does.
            user.setPushAllEnable(pushAll);
            user.setPushMovement(pushMovement);
            user.setPushStatus(pushStatus);
            user.setPushPanic(pushPanic);
            user.setPushChat(pushChat);
            user.setPushNeural(pushNeural);
            user.setAllowSendLocation(allowSendLocation);
            UserService.updateUser(activity, user, this);
        } catch (Exception e) {
            listener.onError();
        }
    }

    @Override
    public void onError(Object errorFeedback) {
        if (listener == null) return;
        // Unauthorized takes priority over missing permission; anything else becomes a plain
        // onError.
        if (Utils.isUnauthorized(errorFeedback)) {
            listener.onUnauthorized();
        } else if (Utils.isNotHasPermission(errorFeedback)) {
            listener.onNotPermitted();
        } else {
            listener.onError();
        }
    }

    public void updateFlag(boolean allowSend) {
        if (listener == null) return;
        try {
            user = UserDao.getUser(activity);
            if (user == null) {
                listener.onError();
                return;
            }
            // Only the location flag changes; all other fields are sent as they are stored.
            user.setAllowSendLocation(allowSend);
            UserService.updateUser(activity, user, this);
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
            listener.onError();
        }
    }

    public void updateProfile(String name, String email, String nickname) {
        if (listener == null) return;
        try {
            user = UserDao.getUser(activity);
            if (user == null) {
                listener.onError();
                return;
            }
            user.setNickname(nickname);
            user.setName(name);
            user.setEmail(email);
            UserService.updateUser(activity, user, this);
        } catch (Exception e){
            BreadcrumbLogger.logExceptionWithMessage(e, "GetUpdateUserService");
            listener.onError();
        }
    }

    @Override
    public void onSuccess(Object response) {
        if (listener == null) return;
        try {
            JsonNode node = (JsonNode) response;
            // The merged user replaces the field and is what the listener receives. Any failure
            // here, including a response that is not a JsonNode, becomes onError.
            user = UserProfileMapper.updateProfile(activity, node, user);
            listener.onSuccess(user);
        }  catch (Exception e){
            listener.onError();
        }
    }
}

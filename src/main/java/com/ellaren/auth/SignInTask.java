/*
 * Logs in through AuthService, with this object as the response callback. The JSON reply is mapped
 * to a User whose email is the one passed to execute. A mapped user is saved and the Firebase
 * token refreshed, and success is reported however that refresh ends. A null user, or any
 * exception while handling the reply, reports UNKNOW_ERROR. All callback calls are posted to the
 * UI thread.
 */
package com.ellaren.auth;

import android.app.Activity;

import com.ellaren.EllarenApplication;
import com.ellaren.database.UserDao;
import com.ellaren.model.User;
import com.ellaren.domain.service.AuthService;
import com.ellaren.network.ControllerClient;
import com.ellaren.util.BreadcrumbLogger;
import com.fasterxml.jackson.databind.JsonNode;

import org.json.JSONException;

/**
 * Faz requisicao de login
 */
public class SignInTask implements ControllerClient.ResponseCallback {
    private ProfileCallback callback;
    private Activity activity;
    private String email;
    private String password;

    public SignInTask(Activity activity, ProfileCallback callback) {
        this.callback = callback;
        this.activity = activity;
    }

    /**
     * Notifica que ocorreu um erro
     */
    private void notifyError(final Object error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }

    private void notifySuccess(final User user) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(user);
            }
        });
    }

    @Override
    public void onError(Object error) {
        notifyError(error);
    }

    /**
     * Expects email then password. With no arguments the fields keep their earlier values (null on
     * a first call), and a single argument fails at params[1].
     */
    public void execute(Object... params) {
        try {
            if (params.length > 0) {
                email = (String) params[0];
                password = (String) params[1];
            }

            AuthService.login(activity, email, password, this);
        } catch (JSONException e) {
            // Only a JSONException from building the login request becomes error -1 here.
            notifyError(-1);
            BreadcrumbLogger.logException(e);
        }
    }

    @Override
    public void onSuccess(Object response) {
        try {
            JsonNode node = (JsonNode) response;
            final User user = UserProfileMapper.parseProfile(node, email);

            if (user != null) {
                // The user is saved before the token fetch starts, and an exception from saveUser
                // lands in the catch below as UNKNOW_ERROR.
                UserDao.saveUser(activity, user);

                // Both token outcomes report the same user, so a failed token fetch never blocks
                // sign-in.
                EllarenApplication.fetchFirebaseToken(activity, true, new ControllerClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        notifySuccess(user);
                    }

                    @Override
                    public void onError(Object error) {
                        notifySuccess(user);
                    }
                });

            } else
                notifyError(ResponseStatus.UNKNOW_ERROR);
        } catch (Exception e) {
            notifyError(ResponseStatus.UNKNOW_ERROR);
            BreadcrumbLogger.logException(e);
        }
    }

}

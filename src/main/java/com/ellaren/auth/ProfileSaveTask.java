/*
 * Sends a sign-up request from an AsyncTask and turns the reply into a saved User. doInBackground
 * reads the email from the params map and hands the map to SignupService, with this object as the
 * response callback. onSuccess parses the JSON with UserProfileMapper, stores the user and
 * refreshes the Firebase token. It reports success whatever that refresh returns. Errors, a null
 * parse result, or an exception while saving reach the listener on the UI thread.
 */
package com.ellaren.auth;

import android.app.Activity;
import android.os.AsyncTask;

import com.ellaren.EllarenApplication;
import com.ellaren.database.UserDao;
import com.ellaren.model.User;
import com.ellaren.domain.service.SignupService;
import com.ellaren.network.ControllerClient;
import com.ellaren.util.BreadcrumbLogger;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;

/**
 * Faz requisicao de salvar um novo usuario
 */
public class ProfileSaveTask extends AsyncTask<Object, Integer, Void> implements ControllerClient.ResponseCallback {
    private HashMap<String, Object> params;
    private ProfileLoadCallback listener;
    private Activity activity;
    /**
     * Captured in doInBackground and attached to the parsed User in onSuccess, because
     * parseProfile takes the email from this argument rather than from the response.
     */
    private String email;

    public ProfileSaveTask(Activity activity, ProfileLoadCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Notifica que ocorreu um erro
     */
    private void notifyError(final Object error) {
        // Both notify methods post to the UI thread, so the listener always runs there, whichever
        // thread the service callback used.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    private void notifySuccess(final User user) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(user);
            }
        });
    }

    @Override
    public void onError(Object error) {
        notifyError(error);
    }

    @Override
    protected Void doInBackground(Object... params) {
        if (params.length >= 3) {
            String name = (String) params[0];
            email = (String) params[1];
            String logUser = (String) params[2];

        } else {
            // With fewer than three arguments, params[0] is the request map. A null map is still
            // passed to SignupService, and email is left unset.
            this.params = (HashMap) params[0];

            try {
                if (this.params != null) {
                    // email defaults to an empty string when the map has no email key. A present
                    // key is read with toString, so a null value throws and ends in the catch with
                    // error -1.
                    email = "";

                    if (this.params.containsKey("email"))
                        email = this.params.get("email").toString();

                    if (this.params.containsKey("name"))
                        this.params.get("name").toString();

                }

                SignupService.signUp(activity.getApplicationContext(), this.params, this);
            } catch (Exception e) {
                BreadcrumbLogger.logException(e);
                // -1 is the error object when building or sending the request throws.
                notifyError(-1);
            }

        }

        return null;
    }

    @Override
    public void onSuccess(Object response) {
        JsonNode node = (JsonNode) response;

        // A null user means the JSON could not be mapped; it skips the block and ends in
        // UNKNOW_ERROR.
        final User user = UserProfileMapper.parseProfile(node, email);

        if (user != null) {
            try {
                // The user is stored before the token fetch starts, so it is persisted even while
                // the listener waits for the Firebase callback.
                UserDao.saveUser(activity, user);

                // Both token outcomes report the same saved user, so a failed token fetch never
                // turns a sign-up into an error.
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


                // Returning here skips the error below. If saveUser or fetchFirebaseToken throws,
                // the empty catch lets control reach UNKNOW_ERROR instead.
                return;
            } catch (Exception e) {
            }
        }

        notifyError(ResponseStatus.UNKNOW_ERROR);
    }

}

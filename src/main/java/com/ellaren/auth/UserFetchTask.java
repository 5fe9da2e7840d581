/*
 * Sends a password-recovery request from an AsyncTask for the email given as the first execute
 * argument, and acts as its own response callback. Success calls onComplete. Any error, including
 * an exception thrown while starting the request, calls onFailure. Both run on the UI thread.
 */
package com.ellaren.auth;

import android.app.Activity;
import android.os.AsyncTask;

import com.ellaren.domain.service.PasswordRecoveryService;
import com.ellaren.network.ControllerClient;
import com.ellaren.util.BreadcrumbLogger;

/**
 * Faz requisicao de recuperar senha
 */
public class UserFetchTask extends AsyncTask<Object, Integer, Void> implements ControllerClient.ResponseCallback {
    private DownloadListener listener;
    private String email;
    private Activity activity;

    public UserFetchTask(Activity activity, DownloadListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Notifica que ocorreu um erro
     */
    @Override
    public void onError(final Object error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(error);
            }
        });
    }

    @Override
    protected Void doInBackground(Object... params) {
        // params[0] must be the email string. An empty array throws here, outside the try, and is
        // never reported to the listener.
        email = (String) params[0];

        try {
            PasswordRecoveryService.recoverPassword(activity.getApplicationContext(), email, this);
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
            // A null error object is sent when the service call itself throws.
            onError(null);
        }

        return null;
    }

    @Override
    public void onSuccess(Object response) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onComplete();
            }
        });
    }

}

/*
 * Checks the session by requesting whitelabel settings as soon as the object is constructed. A
 * reply that parses into a whitelabel with a non-zero id goes to notifySessionExpired, which calls
 * the listener's onSuccess. A null or zero-id result, a request error, or an exception in start
 * goes to notifyError instead. notifyError sends unauthorized errors to onUnauthorized and
 * everything else to onError. Each listener call runs on the UI thread and is skipped when no
 * listener was given.
 */
package com.ellaren.auth;

import android.app.Activity;

import com.ellaren.database.UserDao;
import com.ellaren.model.Whitelabel;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.service.AuthApi;
import com.ellaren.network.ControllerClient;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.CameraParser;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Verifica a sessao consultando as configuracoes do whitelabel
 */
public class SessionChecker {
    private SessionListener listener;
    private Activity activity;

    public SessionChecker(Activity activity, SessionListener listener) {
        this.activity = activity;
        this.listener = listener;
        // The request is already in flight when the constructor returns, and calling start again
        // sends a second request.
        start();
    }

    private void checkSessionValidity() {
        AuthApi.requestWhitelabel(activity, new ControllerClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                JsonNode responseJson = (JsonNode) response;
                Whitelabel whitelabel = CameraParser.parseDomainSettings(activity, responseJson);
                // A zero id is treated like a missing whitelabel and reported with a null error
                // object.
                if (whitelabel == null || whitelabel.getId() == 0) {
                    notifyError(null);
                    return;
                }

                notifySessionExpired();
            }

            @Override
            public void onError(Object error) {
                notifyError(error);
            }
        });


    }

    private void notifyError(final Object error) {
        if (listener == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Exactly one of onUnauthorized or onError is called for each error.
                if (Utils.isUnauthorized(error)) {
                    listener.onUnauthorized();
                    return;
                }

                listener.onError(error);
            }

        });
    }

    private void notifySessionExpired() {
        if (listener == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    public void start() {
        try {
            UserDao.getUser(activity);

            checkSessionValidity();

        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
            notifyError(null);
        }
    }
}

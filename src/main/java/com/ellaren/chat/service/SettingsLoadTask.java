/*
 * Loads or uploads a camera's push notification settings in the background and reports the result
 * to a ConfigCallback on the UI thread. doInBackground picks the mode from its arguments: a camera
 * id alone fetches from the server, while a camera id plus PushSettings uploads those settings.
 * The shared callback field then either builds settings from the JSON response or keeps the
 * uploaded ones. It calls onSettingsLoaded or onSettingsUpdated to match the mode.
 */
package com.ellaren.chat.service;

import android.app.Activity;
import android.os.AsyncTask;

import com.ellaren.control.callback.ConfigCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.database.UserDao;
import com.ellaren.domain.service.CameraNotificationService;
import com.ellaren.model.PushSettings;
import com.ellaren.model.User;
import com.ellaren.network.ControllerClient;
import com.ellaren.util.BreadcrumbLogger;
import com.fasterxml.jackson.databind.JsonNode;

public class SettingsLoadTask extends AsyncTask<Object, Integer, Void> {
    private Activity activity;
    private ConfigCallback listener;
    /**
     * Defaults used when the task runs with no arguments: camera 0 in fetch mode.
     */
    private int cameraId = 0;
    private PushSettings settings;
    private boolean fetchFromServer = true;

    public SettingsLoadTask(Activity activity, ConfigCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    private void parseSettings(JsonNode response) {
        // The fourth flag is always true whatever the response holds; each of the other flags is
        // read from a key the response must contain.
        settings = new PushSettings(
                cameraId,
                response.get("panic").asBoolean(), response.get("movement").asBoolean(),
                response.get("status").asBoolean(), true,
                response.get("neural").asBoolean(), response.get("all").asBoolean()
        );
    }

    @Override
    protected Void doInBackground(final Object... params) {
        // params: camera id and, optionally, settings to upload instead of fetching
        if (params.length > 0) {
            cameraId = (int)params[0];
            if (params.length > 1) {
                settings = (PushSettings)params[1];
                fetchFromServer = false;
            }
        }

        User user = UserDao.getUser(activity.getApplicationContext());

        // Without a stored user no request is made and the listener is never called.
        if (user == null) return null;

        try {
            if (fetchFromServer)
                CameraNotificationService.getCameraNotifications(activity.getApplicationContext(), cameraId, callback);
            else
                CameraNotificationService.updateCameraNotifications(activity.getApplicationContext(), settings, cameraId, callback);
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
            listener.onError(null);
        }
        return null;
    }

    /**
     * The callback is created with the object, but it reads settings and fetchFromServer only when
     * a response arrives, so it sees the mode chosen in doInBackground.
     */
    private ControllerClient.ResponseCallback callback = new ControllerClient.ResponseCallback() {
        @Override
        public void onError(final Object response) {
            // Error callbacks run on the request's thread, so the listener is called on the UI thread like onSuccess.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (listener != null)
                        if (Utils.isUnauthorized(response))
                            listener.onUnauthorized();
                        else
                            listener.onError(response);
                }
            });
        }

        @Override
        public void onSuccess(final Object response) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // For example, arguments (7) leave settings null, so the reply is parsed for
                    // camera 7 and onSettingsLoaded is called; arguments (7, s) skip parsing and
                    // call onSettingsUpdated(s).
                    if (settings == null)
                        parseSettings((JsonNode)response);

                    if (listener == null) return;

                    if (fetchFromServer)
                        listener.onSettingsLoaded(settings);
                    else
                        listener.onSettingsUpdated(settings);
                }
            });
        }
    };
}

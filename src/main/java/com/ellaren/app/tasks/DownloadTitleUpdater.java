/*
 * Sends a new title for one download to the server and passes the result to a ResultCallback2
 * listener. updateTitle puts the title in a JSON body and hands it to ControllerClient.sendAuto,
 * with the id in the request path. The shared titleCallback then forwards server errors to
 * listener.onError and success to listener.onComplete. A null listener silences every outcome.
 */
package com.ellaren.app.tasks;

import android.app.Activity;

import com.ellaren.auth.ResponseStatus;
import com.ellaren.auth.ResultCallback2;
import com.ellaren.database.UserDao;
import com.ellaren.network.ControllerClient;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTitleUpdater {
    private ResultCallback2 listener;
    private Activity act;

    public DownloadTitleUpdater(Activity act, ResultCallback2 listener) {
        this.listener = listener;

        UserDao.getUser(act);


        this.act = act;
    }

    public void updateTitle(int id, String title) {
        try {

            JSONObject global = new JSONObject();
            global.put("title", title);

            ControllerClient.sendAuto(act, "https://portal.example/api/cameras/updateDownloadTitle/" + id, global, titleCallback);

        } catch (JSONException e) {
            // If the body cannot be built, no request is sent and the listener gets
            // ERROR_NOT_CREATED instead.
            if (listener != null) {
                listener.onError(ResponseStatus.ERROR_NOT_CREATED);
            }
        }
    }

    private ControllerClient.ResponseCallback titleCallback = new ControllerClient.ResponseCallback() {
        @Override
        public void onError(Object o) {
            if (listener != null) {
                listener.onError(o);
            }
        }

        @Override
        public void onSuccess(Object o) {
            if (listener != null) {
                listener.onComplete();
            }
        }
    };
}

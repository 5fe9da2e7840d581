/*
 * Posts a JSON log event (type, camera id, timestamp) to the server in the background for the
 * signed-in user. The constructor fixes the event source from an enum, and doInBackground reads
 * positional arguments and hands them to postLog. Nothing is posted when no user is stored or the
 * source is not CAMERA, and any exception is logged rather than thrown.
 */
package com.ellaren.chat.service;

import android.content.Context;
import android.os.AsyncTask;

import com.ellaren.network.ControllerClient;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.database.UserDao;
import com.ellaren.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsLogTask extends AsyncTask<Object, Integer, Void> {

    private Context context;
    private String eventName;

    public AnalyticsLogTask(Context context, Enum eventType) {
        // The application context is kept so the task does not hold the caller's context while it
        // runs in the background.
        this.context = context.getApplicationContext();
        eventName = eventType.toString();
    }

    private void postLog(Context context, String type, int cameraId, long timestamp) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", type);
        jsonObject.put("cameraId", cameraId);
        jsonObject.put("timestamp", timestamp);

        ControllerClient.post(context, "https://portal.example/api/mobile/log", jsonObject);
    }

    @Override
    protected Void doInBackground(final Object... data) {
        try {
            User user = UserDao.getUser(context);

            // With no stored user the event is dropped without any error.
            if (user == null) return null;

            // data: camera id, event type and an optional timestamp
            if (data.length > 0 && eventName.equals(EventSource.CAMERA.toString())) {
                int cameraId = (int)data[0];
                String eventType = data[1].toString();
                // Without a third argument the timestamp is sent as 0; for example, arguments (5,
                // EventType.SHARE) post cameraId 5, type "SHARE" and timestamp 0.
                long timestamp = data.length > 2 ? (long)data[2] : 0;
                postLog(context, eventType, cameraId, timestamp);
            }
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
        }
        return null;
    }

    public enum EventSource {
        CAMERA
    }

    public enum EventType {
        PRINT_SCREEN, SHARE
    }
}

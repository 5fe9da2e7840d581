package com.ellaren.chat.service;

import android.app.Activity;
import android.os.AsyncTask;

import com.ellaren.control.callback.ChatListCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.database.UserDao;
import com.ellaren.domain.service.GroupApi;
import com.ellaren.network.ControllerClient;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.NetworkUtils;
import com.fasterxml.jackson.databind.JsonNode;

public class GroupUpdateTask extends AsyncTask<Object, Integer, JsonNode> {

    private ChatListCallback.SendCallback callback;
    private Activity activity;
    private long timestamp = 0;

    public GroupUpdateTask(Activity activity, ChatListCallback.SendCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected JsonNode doInBackground(Object... params) {
        try {
            if (UserDao.getUser(activity) == null) return null;
            int groupId = 0;
            String message = "";
            if (params.length > 0) {
                groupId = (int) params[0];
                message = (String) params[1];
                timestamp = (long) params[2];
            }
            if (!NetworkUtils.isOnline(activity)) {
                callback.onInternetError(true);
            } else {
                callback.onInternetError(false);
            }
            GroupApi.sendGroupMessage(activity, groupId, message, timestamp,
                    new ControllerClient.ResponseCallback() {
                        @Override
                        public void onError(final Object error) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                   if (Utils.isUnauthorized(error)) {
                                       callback.onUnauthorized();
                                   } else {
                                       callback.onSendError(timestamp);
                                   }
                                }
                            });
                        }

                        @Override
                        public void onSuccess(Object result) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onMessageSent();
                                }
                            });

                        }
                    });
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
        }
        return null;
    }
}

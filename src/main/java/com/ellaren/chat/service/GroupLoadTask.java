package com.ellaren.chat.service;

import android.app.Activity;
import android.os.AsyncTask;

import com.ellaren.control.callback.ChatListCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.database.UserDao;
import com.ellaren.model.ChatGroup;
import com.ellaren.domain.service.GroupApi;
import com.ellaren.network.ControllerClient;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.NetworkUtils;

public class GroupLoadTask extends AsyncTask<Object, Void, Void> implements
        ControllerClient.ResponseCallback {

    private boolean online;
    private Activity activity;
    private ChatListCallback.GroupCallback callback;

    private ChatGroup group;

    public GroupLoadTask(Activity activity, ChatGroup group, ChatListCallback.GroupCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.group = group;
    }

    @Override
    protected Void doInBackground(Object... params) {
        online = NetworkUtils.isOnline(activity);
        if (UserDao.getUser(activity.getApplicationContext()) == null || group == null) {
            return null;
        }
        try {
            GroupApi.requestGroupPermission(activity.getApplicationContext(), group.getId(), this);
        } catch (Exception e) {
           BreadcrumbLogger.logException(e);
        }
        return null;
    }

    @Override
    public void onError(final Object error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Utils.isUnauthorized(error)) {
                    callback.onUnauthorized();
                } else {
                    if (online) {
                        callback.onGroupError(Utils.getMessageString(error), group);
                    } else {
                        callback.onGroupLoaded(group);
                    }
                }
            }
        });
    }

    @Override
    public void onSuccess(Object result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onGroupLoaded(group);
            }
        });
    }
}

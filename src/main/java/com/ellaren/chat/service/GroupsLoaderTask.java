package com.ellaren.chat.service;

import android.app.Activity;
import android.os.AsyncTask;

import com.ellaren.control.callback.ChatListCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.database.ItemDao;
import com.ellaren.database.UserDao;
import com.ellaren.model.ChatGroup;
import com.ellaren.domain.service.GroupApi;
import com.ellaren.grupoft.R;
import com.ellaren.network.ControllerClient;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.CameraParser;
import com.ellaren.util.NetworkUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;

public class GroupsLoaderTask extends AsyncTask<Object, Integer, Void> {
    private int page = 0;
    private boolean online;
    private String filter = "";
    private ChatListCallback callback;


    private Activity activity;

    public GroupsLoaderTask(Activity activity, ChatListCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Object... params) {
        try {
            if (params.length > 0) {
                page = (int) params[0];
                filter = (String) params[1];
            }
            if (UserDao.getUser(activity) == null) return null;
            online = NetworkUtils.isOnline(activity);
            GroupApi.requestUserGroups(activity, page,
                    new ControllerClient.ResponseCallback() {
                        @Override
                        public void onError(final Object error) {
                            if (!Utils.activityIsActive(activity)) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (Utils.isUnauthorized(error)) {
                                        callback.onUnauthorized();
                                    } else {
                                        if (online) {
                                            ItemDao.clearItems(activity);
                                        }
                                        callback.onError(activity.getResources().getString(R.string.not_chat_groups));
                                    }
                                }
                            });
                        }

                        @Override
                        public void onSuccess(Object result) {
                            JsonNode jsonNode = (JsonNode) result;
                            final ArrayList<ChatGroup> groups = CameraParser.parseTopics(activity, jsonNode, page, filter);
                            ItemDao.saveItems(activity, groups);
                            if (!Utils.activityIsActive(activity)) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (groups != null && groups.size() > 0) {
                                        callback.onLoaded(groups);
                                    } else if (!online) {
                                        callback.onLoaded(new ArrayList<ChatGroup>());
                                    } else {
                                        callback.onLoaded(ItemDao.getItems(activity));
                                    }
                                }
                            });

                        }
                    });
        } catch (Exception e) {
            BreadcrumbLogger.logOnly(e.getMessage());
        }
        return null;
    }
}

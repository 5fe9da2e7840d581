package com.ellaren.chat.service;

import android.content.Context;
import android.os.AsyncTask;

import com.ellaren.control.callback.ResultCallback2;
import com.ellaren.core.view.Utils;
import com.ellaren.auth.ResponseStatus;
import com.ellaren.auth.UserProfileMapper;
import com.ellaren.database.UserDao;
import com.ellaren.model.User;
import com.ellaren.domain.service.AuthApi;
import com.ellaren.network.ControllerClient;
import com.ellaren.util.BreadcrumbLogger;
import com.fasterxml.jackson.databind.JsonNode;

public class CameraSyncTask extends AsyncTask<Object, Integer, Void> {

    private ResultCallback2 callback;

    public CameraSyncTask(ResultCallback2 callback) {
        this.callback = callback;
    }

    private void handleResult(Object message) {
        if (callback != null) {
            if (Utils.isUnauthorized(message)) {
                callback.onUnauthorized(ResponseStatus.UNAUTHORIZED.toString());
            } else {
                callback.onFailure(message);
            }
            BreadcrumbLogger.addBreadcrumb(Utils.getMessageString(message));
        }
    }

    private void notifySuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    protected Void doInBackground(Object... params) {
        if (params.length < 1) return null;
        Context context = (Context) params[0];
        try {
            final User user = UserDao.getUser(context);
            if (user != null) {
                AuthApi.requestAuthCheck(context, new ControllerClient.ResponseCallback() {
                    @Override
                    public void onError(Object error) {
                        handleResult(error);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        if (result instanceof JsonNode) {
                            try {
                                JsonNode node = (JsonNode) result;
                                UserProfileMapper.updateProfile(context, node, user);
                                notifySuccess();
                            } catch (Exception e) {
                                handleResult(null);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
            handleResult(null);
        }
        return null;
    }
}

package com.ellaren.features.tasks;

import android.app.Activity;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.service.AuthApi;
import com.ellaren.features.listeners.VerifyAccountListener;
import com.ellaren.network.ControllerClient;

/**
 * Checks with the server that the signed-in account is authenticated.
 */
public class VerifyAccountTask {

    private final VerifyAccountListener listener;

    public VerifyAccountTask(VerifyAccountListener listener) {
        this.listener = listener;
    }

    public void execute(Activity activity) {
        AuthApi.requestAuthCheck(activity, new ControllerClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                listener.onVerified();
            }

            @Override
            public void onError(Object error) {
                if (Utils.isUnauthorized(error)) {
                    listener.onFailure(Utils.getMessageString(error));
                } else {
                    listener.onError(error);
                }
            }
        });
    }
}

/*
 * Pushes a camera account's configuration to the server through CameraService.updateCameraConfig
 * as soon as the verifier is constructed, and reports the outcome to an AccountListener. On
 * success the account is saved locally with CameraDao, and then the listener's onCameraUpdated
 * runs on the UI thread. A failed response or a thrown exception goes through notifyError, which
 * picks onUnauthorized or onError, also on the UI thread. The fields are set before initialize
 * runs because the callbacks read them.
 */
package com.ellaren.chat.service;

import android.app.Activity;

import com.ellaren.control.callback.AccountListener;
import com.ellaren.core.view.Utils;
import com.ellaren.database.CameraDao;
import com.ellaren.domain.service.CameraService;
import com.ellaren.grupoft.R;
import com.ellaren.model.Camera2;
import com.ellaren.network.ControllerClient;
import com.ellaren.util.BreadcrumbLogger;

public class AccountVerifier {

    private Activity activity;
    private AccountListener listener;
    private Camera2 account;

    public AccountVerifier(Activity activity, Camera2 account, AccountListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.account = account;
        // The request starts inside the constructor, so creating the object is enough to run it
        // and there is no separate start call.
        initialize();
    }

    private void initialize() {
        try {
            CameraService.updateCameraConfig(activity, null, account, new ControllerClient.ResponseCallback() {
                @Override
                public void onError(Object response) {
                    notifyError(response);
                }

                @Override
                public void onSuccess(Object response) {
                    // Saved before notifying, so the camera is already stored when onCameraUpdated
                    // fires.
                    CameraDao.addCamera(activity, account);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCameraUpdated(account);
                        }
                    });
                }
            });
        } catch (Exception e) {
            BreadcrumbLogger.addBreadcrumb(e.getMessage());
            notifyError(null);
        }
    }

    /**
     * Shared by the failed-response path and the exception path, which passes null as the
     * response.
     */
    private void notifyError(final Object response) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    if (Utils.isUnauthorized(response))
                        listener.onUnauthorized();
                    else
                        listener.onError(activity.getResources().getString(R.string.error_title));
                }
            }
        });
    }
}

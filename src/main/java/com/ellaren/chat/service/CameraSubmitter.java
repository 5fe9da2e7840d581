package com.ellaren.chat.service;

import android.app.Activity;

import com.ellaren.control.callback.CameraSettingsCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.auth.ResponseStatus;
import com.ellaren.database.CameraDao;
import com.ellaren.model.Camera2;
import com.ellaren.domain.service.CameraService;
import com.ellaren.grupoft.R;
import com.ellaren.network.ControllerClient;
import com.ellaren.util.BreadcrumbLogger;

public class CameraSubmitter {

    private CameraSettingsCallback callback;
    private Activity activity;
    private Camera2 camera;

    public CameraSubmitter(Activity activity, Camera2 camera, int reasonId, String other, CameraSettingsCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.camera = camera;
        submitCamera(reasonId, other);
    }

    private void showError(Object message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String error = Utils.isUnauthorized(message) ? ResponseStatus.UNAUTHORIZED.toString() : activity.getResources().getString(R.string.error_title);
                callback.showError(error);
            }
        });
    }

    private void submitCamera(int reasonId, String other) {
        try {
            CameraService.deleteCamera(activity, camera.getRemoteId(), reasonId, other,
                    new ControllerClient.ResponseCallback() {

                        @Override
                        public void onError(Object error) {
                            showError(error);
                        }

                        @Override
                        public void onSuccess(Object result) {
                            CameraDao.removeCamera(activity, camera);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSubmitted(camera);
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            BreadcrumbLogger.addBreadcrumb(e.getMessage());
            showError(null);
        }
    }
}

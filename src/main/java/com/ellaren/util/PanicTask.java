package com.ellaren.util;

import android.content.Context;
import android.os.AsyncTask;

import com.ellaren.control.callback.PanicListener;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.service.PanicAlertService;
import com.ellaren.network.ControllerClient;

/**
 * Sends the panic alert of a camera. Params: context, camera id, user token, latitude, longitude.
 * PanicAlertService sends no body, so token and location are not sent.
 */
public class PanicTask extends AsyncTask<Object, Integer, Void> {

    private PanicListener listener;

    public PanicTask(PanicListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Object... params) {
        Context context = (Context) params[0];
        int cameraId = (Integer) params[1];
        PanicAlertService.sendPanicAlert(context, cameraId, null, null, new ControllerClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                listener.onSuccess();
            }

            @Override
            public void onError(Object error) {
                if (Utils.isUnauthorized(error)) {
                    listener.onUnauthorized();
                } else {
                    listener.onFailure(error);
                }
            }
        });
        return null;
    }
}

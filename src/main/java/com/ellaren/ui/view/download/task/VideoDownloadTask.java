/*
 * Starts the recording request off the main thread by calling CameraDownloadApi with the camera
 * id, title and time range taken from the untyped params. It then maps the server's answer onto a
 * DownloadTaskListener. Success grants the download, and an error is sorted into unauthorized,
 * lost permission or a general error. An exception thrown while starting the request becomes the
 * general download error.
 */
package com.ellaren.ui.view.download.task;

import android.content.Context;
import android.os.AsyncTask;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.service.CameraDownloadApi;
import com.ellaren.grupoft.R;
import com.ellaren.network.ControllerClient;
import com.ellaren.ui.view.download.listener.DownloadTaskListener;

/**
 * Asks the server to record a time range of a camera as a video. Params: context, camera id,
 * title, start and finish in milliseconds.
 */
public class VideoDownloadTask extends AsyncTask<Object, Integer, Void> {

    private DownloadTaskListener listener;

    public VideoDownloadTask(DownloadTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Object... params) {
        // The Context cast sits outside the try, so a missing or non-Context first param throws
        // out of the task instead of reaching onError. The casts of params 1 to 4 (Integer,
        // String, Long, Long) are inside the try, so a wrong type there is reported as the general
        // error.
        final Context context = (Context) params[0];
        try {
            CameraDownloadApi.downloadCameraVideo(context, (Integer) params[1], (String) params[2],
                    (Long) params[3], (Long) params[4], new ControllerClient.ResponseCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            listener.onDownloadGranted();
                        }

                        @Override
                        public void onError(Object error) {
                            // Unauthorized is checked first, so an error that matches both checks
                            // goes to onUnauthorized.
                            if (Utils.isUnauthorized(error)) {
                                listener.onUnauthorized();
                            } else if (Utils.isNotHasPermission(error)) {
                                listener.onPermissionLost(context.getString(R.string.not_has_permission));
                            } else {
                                // A String error is shown as it is; any other error object gets
                                // the generic download message.
                                listener.onError(error instanceof String ? (String) error
                                        : context.getString(R.string.error_download));
                            }
                        }
                    });
        } catch (Exception e) {
            listener.onError(context.getString(R.string.error_download));
        }
        return null;
    }
}

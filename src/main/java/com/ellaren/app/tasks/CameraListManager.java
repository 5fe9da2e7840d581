/*
 * Fetches the user's records from the server, replaces the locally stored Video rows with them,
 * and deletes single records on request, reporting each outcome to a listener. fetchCameras uses
 * the shared resultCallback field, which parses and stores the results and then posts them to the
 * UI thread. removeCamera uses its own callback that calls the listener directly and removes the
 * video locally only after the server confirms the delete.
 */
package com.ellaren.app.tasks;

import android.app.Activity;

import com.ellaren.database.UserDao;
import com.ellaren.database.VideoDao;
import com.ellaren.model.User;
import com.ellaren.model.Video;
import com.ellaren.control.callback.CameraManagerListener;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.service.RecordService;
import com.ellaren.network.ControllerClient.ResponseCallback;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.LenientObjectMapper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;

public class CameraListManager {

    private Activity activity;
    private CameraManagerListener listener;

    public CameraListManager(Activity activity, CameraManagerListener listener){
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Shared by every fetchCameras call. It reads activity and listener only when a response
     * arrives, by which time the constructor has set them.
     */
    ResponseCallback resultCallback = new ResponseCallback() {
        @Override
        public void onError(final Object errorFeedback) {
            if (listener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Missing permission is tested before unauthorized here, the reverse of
                        // the order used in removeCamera.
                        if (Utils.isNotHasPermission(errorFeedback)) {
                            listener.onNotPermitted();
                        } else if (Utils.isUnauthorized(errorFeedback)) {
                            listener.onUnauthorized();
                        } else {
                            listener.onError(errorFeedback);
                        }
                    }
                });
            }
        }

        @Override
        public void onSuccess(Object response) {
            try {
                JsonNode json = (JsonNode) response;
                // Parsing happens before the local rows are removed. A response that fails to map
                // therefore leaves the stored videos untouched and ends in notifyError(null).
                final ArrayList<Video> videos = new LenientObjectMapper().readValue(json.toString(), new TypeReference<ArrayList<Video>>() {});
                // Replace the locally stored records with the fetched ones
                VideoDao.removeAllVideos(activity);
                VideoDao.saveVideos(activity, videos);
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onVideosLoaded(videos);
                        }
                    });
                }
            } catch (Exception e){
                BreadcrumbLogger.logException(e);
                notifyError(null);
            }
        }
    };

    /**
     * Posts onError to the UI thread and does nothing when there is no listener.
     */
    private void notifyError(final Object errorFeedback) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onError(errorFeedback);
                }
            });
        }
    }

    public void fetchCameras(){
        try {
            User user = UserDao.getUser(activity);
            // With no stored user the method returns without sending a request or calling the
            // listener.
            if (user == null) return;
            RecordService.getMyRecords(activity, resultCallback);
        } catch (Exception e){
            BreadcrumbLogger.logException(e);
            notifyError(null);
        }
    }

    public void removeCamera(final Video video){
        try {
            User user = UserDao.getUser(activity);
            if (user == null) {
                if (listener != null) {
                    // Unlike the fetch path, this call and the callbacks below reach the listener
                    // without posting to the UI thread.
                    listener.onError(null);
                }
                return;
            }
            RecordService.deleteRecord(activity, String.valueOf(video.getId()), new ResponseCallback() {
                @Override
                public void onError(Object errorFeedback) {
                    if (Utils.isUnauthorized(errorFeedback)) {
                        if (listener != null) {
                            listener.onUnauthorized();
                        }
                    } else if (Utils.isNotHasPermission(errorFeedback)) {
                        if (listener != null) {
                            listener.onNotPermitted();
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(errorFeedback);
                        }
                    }
                }

                @Override
                public void onSuccess(Object response) {
                    // The local row is removed only after the server reports success, so a failed
                    // delete keeps the video stored.
                    VideoDao.removeVideo(activity, video);
                    if (listener != null) {
                        listener.onVideoRemoved(video);
                    }
                }
            });
        } catch (Exception e){
            BreadcrumbLogger.logException(e);
            if (listener != null) {
                listener.onError(null);
            }
        }
    }
}

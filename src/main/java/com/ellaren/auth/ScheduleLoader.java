/*
 * Fetches a camera's schedule from NotificationScheduleService and turns it into a list of
 * MotionDetectionAreaDto for a ScheduleCallback. A request is made only when a user is stored
 * locally. Server failures are sorted by handleError, while empty, unreadable or unexpected
 * responses all become onError(null).
 */
package com.ellaren.auth;

import android.app.Activity;

import com.ellaren.core.view.Utils;
import com.ellaren.database.UserDao;
import com.ellaren.domain.service.NotificationScheduleService;
import com.ellaren.model.MotionDetectionAreaDto;
import com.ellaren.model.User;
import com.ellaren.network.ControllerClient;
import com.ellaren.util.BreadcrumbLogger;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

public class ScheduleLoader {

    public interface ScheduleCallback {
        void onUnauthorized();
        void onNoPermission();
        void onError(Object reason);
        void onScheduleLoaded(List<MotionDetectionAreaDto> schedules);
    }

    private Activity activity;
    private ScheduleCallback listener;

    public ScheduleLoader(Activity activity, ScheduleCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void handleError(Object reason) {
        if (listener == null) return;
        if (Utils.isUnauthorized(reason)) {
            listener.onUnauthorized();
        } else if (Utils.isNotHasPermission(reason)) {
            listener.onNoPermission();
        } else {
            listener.onError(reason);
        }
    }

    public void loadSchedule(int cameraId) {
        try {
            User mUser = UserDao.getUser(activity);
            // Without a stored user, the error is reported before any request is sent.
            if(mUser == null) {
                if (listener != null) listener.onError("");
                return;
            }

            NotificationScheduleService.getNotificationSchedule(activity, cameraId, new ControllerClient.ResponseCallback() {
                @Override
                public void onError(Object reason) {
                    handleError(reason);
                }

                @Override
                public void onSuccess(Object responseObject) {
                    if (responseObject instanceof JsonNode) {
                        JsonNode scheduleData = (JsonNode) responseObject;
                        // The list may arrive wrapped under a schedule key or as the root node
                        // itself; both are accepted.
                        if (scheduleData.has("schedule")) {
                            scheduleData = scheduleData.get("schedule");
                        }
                        
                        // An empty schedule is reported as an error with a null reason, the same
                        // as a parse failure, so callers can't tell the two apart.
                        if (scheduleData.size() == 0) {
                            // Handle empty schedule case
                            if (listener != null) {
                                listener.onError(null);
                            }
                            return;
                        }

                        try {
                            // Each element of the node is mapped to a MotionDetectionAreaDto; any
                            // IOException during mapping is reported as onError(null).
                            ObjectMapper objectMapper = new ObjectMapper();
                            List<MotionDetectionAreaDto> scheduleList = 
                                objectMapper.readValue(scheduleData.toString(), 
                                    objectMapper.getTypeFactory().constructCollectionType(List.class, MotionDetectionAreaDto.class));
                            
                            if (listener != null) {
                                listener.onScheduleLoaded(scheduleList);
                            }
                        } catch (IOException exception) {
                            if (listener != null) {
                                listener.onError(null);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Synchronous failures here are only logged; the callback is not invoked.
            BreadcrumbLogger.captureWarning("Error to get Notification", e);
        }
    }

}

/*
 * View contract for showing notification-history items, either as a list or as a single item,
 * along with loading and several error kinds, plus a nested listener for camera and date filter
 * choices.
 */
package com.ellaren.auth;

import com.ellaren.model.NotificationHistory;

import java.util.Date;
import java.util.List;

public interface CameraListView {
    void showCameraList(List<NotificationHistory> cameras, boolean hasMoreData);
    void showCamera(NotificationHistory cameras);
    void showLoading();
    void showError(Object error);
    void showErrorCode(int reason);
    void showRequestError(Object error);

    interface DateFilterListener {
        void onCameraSelected(NotificationHistory camera);
        void onDateSelected(Date date);
    }
}

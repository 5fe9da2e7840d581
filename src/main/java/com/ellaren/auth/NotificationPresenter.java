/*
 * Loads notification history from the server, keeps a local copy in NotificationDao and drives a
 * CameraListView with the results. Full loads, incremental loads after a given top id and filtered
 * loads all end in handleHistory, which parses the history_list array, sorts it in descending
 * order and decides whether to store it before showing it. Delete and mark-as-read update the
 * server first and change the local copy only after it confirms. Server errors pass through
 * handleError, except in filtered loads, which show them directly.
 */
package com.ellaren.auth;

import android.app.Activity;

import com.ellaren.core.view.Utils;
import com.ellaren.database.NotificationDao;
import com.ellaren.database.UserDao;
import com.ellaren.domain.service.NotificationHistoryService;
import com.ellaren.model.CameraNotificationSchedule;
import com.ellaren.model.NotificationHistory;
import com.ellaren.model.User;
import com.ellaren.network.ControllerClient;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.LenientObjectMapper;
import com.ellaren.util.RecordSorter;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;

public class NotificationPresenter {

    private Activity activity;
    /**
     * May be null; each method checks before calling it, loadNotificationsByType once at its
     * start.
     */
    private CameraListView listener;

    /**
     * Fields are set before the try so handleError can still reach the listener if reading the
     * stored user throws. A missing user shows the loading state rather than an error.
     */
    public NotificationPresenter(Activity mActivity, CameraListView mListener){
        this.activity = mActivity;
        this.listener = mListener;
        try {
            User mUser = UserDao.getUser(mActivity);
            if(mUser == null && mListener != null){
                mListener.showLoading();
            }
        }catch (Exception e){
            BreadcrumbLogger.captureWarning("Error to get user", e);
            handleError(ResponseStatus.ERROR_NOT_CREATED);
        }
    }

    /**
     * An unauthorized reason shows the loading state instead of an error; permission failures go
     * to showRequestError and everything else to showError.
     */
    public void handleError(Object reason){
        if(listener == null) return;
        if(Utils.isUnauthorized(reason)){
            listener.showLoading();
        }else if(Utils.isNotHasPermission(reason)) {
            listener.showRequestError(reason);
        }else {
            listener.showError(reason);
        }
    }

    public void loadNotifications(){
        try {
            NotificationHistoryService.getNotificationHistory(activity, new ControllerClient.ResponseCallback() {
                @Override
                public void onError(Object reason) {
                    handleError(reason);
                }

                @Override
                public void onSuccess(Object responseObject) {
                    handleNotificationResponse(responseObject, true);
                }
            });
        } catch (Exception e) {
            BreadcrumbLogger.captureWarning("Error to get notifications", e);
            handleError(ResponseStatus.ERROR_NOT_CREATED);
        }
    }

    /**
     * aShowProgress is true for a full load: the whole local cache is cleared first, and a failed
     * clear stops with an error before anything is shown. Incremental loads pass false and keep
     * the cache. A response that is not a JsonNode, lacks history_list or fails to parse falls
     * through to the final error.
     */
    private void handleNotificationResponse(Object responseObject, boolean aShowProgress){
        if(responseObject instanceof JsonNode){
            JsonNode mNode = (JsonNode) responseObject;
            if(mNode.has("history_list")){
                try {
                    if(aShowProgress && !NotificationDao.removeAllNotifications(activity)){
                        if(listener != null) listener.showError(ResponseStatus.ERROR_NOT_CREATED);
                        return;
                    }
                    handleHistory(mNode, aShowProgress, true);
                    // Returning here keeps a successful result from reaching the error at the end.
                    return;
                }catch (IOException e){
                    BreadcrumbLogger.captureWarning("Error to get list notification", e);
                }
            }
        }
        if(listener != null) listener.showError(ResponseStatus.ERROR_NOT_CREATED);
    }

    private void handleHistory(JsonNode aNode, boolean aAddDefault, boolean aCheckLimit) throws IOException {
        // An empty list is shown straight away and nothing is written to the cache.
        if(aNode.get("history_list").size() == 0){
            if(listener != null) listener.showCameraList(new ArrayList<>(), aAddDefault);
            return;
        }
        LenientObjectMapper mMapper = new LenientObjectMapper();
        ArrayList<NotificationHistory> mCameras = mMapper.readValue(aNode.get("history_list").toString(), new TypeReference<ArrayList<NotificationHistory>>() {});
        RecordSorter.sortDescending(mCameras);
        // Storage is skipped and counted as success when aCheckLimit is false or the cache already
        // holds 100 or more rows; only otherwise does addNotifications decide. For example, with
        // 100 cached rows the new list is shown but not stored, while with 40 rows a false return
        // from addNotifications shows an error instead of the list.
        boolean mSaved = !aCheckLimit || (NotificationDao.getNotificationCount(activity) >= 100 || NotificationDao.addNotifications(activity, mCameras));
        if(mSaved){
            if (listener != null) {
                listener.showCameraList(mCameras, aAddDefault);
            }
        }else {
            if(listener != null) listener.showError(ResponseStatus.ERROR_NOT_CREATED);
        }
    }

    /**
     * Requests records newer than aTopId and adds them to the cache without clearing it, passing
     * false as aAddDefault.
     */
    public void loadNewValues(String aTopId){
        try {
            NotificationHistoryService.getTopNotificationHistory(activity, aTopId, new ControllerClient.ResponseCallback() {
                @Override
                public void onError(Object reason) {
                    handleError(reason);
                }

                @Override
                public void onSuccess(Object responseObject) {
                    handleNotificationResponse(responseObject, false);
                }
            });
        } catch (Exception e) {
            BreadcrumbLogger.captureWarning("Error to get new values", e);
            handleError(ResponseStatus.ERROR_NOT_CREATED);
        }
    }

    /**
     * The local row is removed only after the server accepts the delete; aPosition is then passed
     * to the listener's showErrorCode.
     */
    public void deleteNotification(NotificationHistory aNotification, int aPosition){
        try {
            NotificationHistoryService.deleteNotificationHistory(activity, aNotification.getRowKey(), new ControllerClient.ResponseCallback() {
                @Override
                public void onError(Object reason) {
                    handleError(reason);
                }

                @Override
                public void onSuccess(Object responseObject) {
                    NotificationDao.removeNotification(activity, aNotification);
                    if(listener != null) listener.showErrorCode(aPosition);
                }
            });
        } catch (Exception e) {
            BreadcrumbLogger.captureWarning("Error to delete notification", e);
            handleError(ResponseStatus.ERROR_NOT_CREATED);
        }
    }

    /**
     * Filtered results are shown with aAddDefault false and are never written to the cache. Errors
     * go straight to showError, skipping the unauthorized and permission handling, and a
     * synchronous failure is only logged.
     */
    public void loadNotificationsByType(CameraNotificationSchedule aSchedule, boolean aFilterMode){
        if(listener == null) return;
        try {
            NotificationHistoryService.getFilteredNotificationHistory(activity, aSchedule, aFilterMode, new ControllerClient.ResponseCallback() {
                @Override
                public void onError(Object reason) {
                    listener.showError(reason);
                }

                @Override
                public void onSuccess(Object responseObject) {
                    try {
                        // A response that is not a JsonNode produces no listener call at all.
                        if (responseObject instanceof JsonNode) {
                            handleHistory((JsonNode) responseObject, false, false);
                        }
                    } catch (Exception e) {
                        BreadcrumbLogger.captureWarning("Error to getValues", e);
                        listener.showError(ResponseStatus.ERROR_NOT_CREATED);
                    }
                }
            });
        } catch (Exception e) {
            BreadcrumbLogger.captureWarning("Error to getNotification for type", e);
        }
    }

    public void markAsRead(NotificationHistory aNotification){
        try {
            NotificationHistoryService.postNotificationHistory(activity, aNotification.getRowKey(), new ControllerClient.ResponseCallback() {
                @Override
                public void onError(Object reason) {
                    handleError(reason);
                }

                @Override
                public void onSuccess(Object responseObject) {
                    // The read flag is set and saved locally only after the server confirms; the
                    // notification is then handed to showCamera.
                    aNotification.setRead(true);
                    NotificationDao.saveNotification(activity, aNotification);
                    if(listener != null) listener.showCamera(aNotification);
                }
            });
        } catch (Exception e) {
            BreadcrumbLogger.captureWarning("Error to read notification", e);
            handleError(ResponseStatus.ERROR_NOT_CREATED);
        }
    }
}

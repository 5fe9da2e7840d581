/*
 * Submits NPS survey feedback through FeedbackService, either as a plain request or as a score
 * with a reason. On success, each path marks the survey as no longer available on the stored user
 * and saves it before forwarding the response. Failures are sorted into unauthorized, missing
 * permission or a general error.
 */
package com.ellaren.auth;

import android.content.Context;

import com.ellaren.app.tasks.TitleCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.database.UserDao;
import com.ellaren.domain.service.FeedbackService;
import com.ellaren.model.User;
import com.ellaren.network.ControllerClient;
import com.ellaren.util.BreadcrumbLogger;

public class NpsScoreSender {

    public void sendNpsScore(Context context, TitleCallback callback) {
        try {
            FeedbackService.submitFeedbackRequest(context, new ControllerClient.ResponseCallback() {
                @Override
                public void onSuccess(Object responseObject) {
                    // The user is saved before the callback runs, so anything the callback reads
                    // from UserDao already has the survey marked unavailable.
                    User user = UserDao.getUser(context);
                    user.setNpsSurveyAvailable(false);
                    UserDao.saveUser(context, user);
                    callback.onSuccess(responseObject);
                }

                @Override
                public void onError(Object reason) {
                    if (Utils.isUnauthorized(reason)) {
                        callback.onUnauthorized();
                    } else if (Utils.isNotHasPermission(reason)) {
                        callback.onNoPermission();
                    } else {
                        callback.onError(reason);
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or sending the request surface as ERROR_NOT_CREATED
            // through the same callback.
            BreadcrumbLogger.captureWarning("Error to sendo nps score", e);
            callback.onError(ResponseStatus.ERROR_NOT_CREATED);
        }
    }

    /**
     * Score and reason go to FeedbackService.submitScore as given, with no range or empty check
     * here; success and error handling match sendNpsScore.
     */
    public void sendNpsScoreWithReason(Context context, int score, String reason, TitleCallback callback) {
        try {
            FeedbackService.submitScore(context, score, reason, new ControllerClient.ResponseCallback() {
                @Override
                public void onSuccess(Object responseObject) {
                    User user = UserDao.getUser(context);
                    user.setNpsSurveyAvailable(false);
                    UserDao.saveUser(context, user);
                    callback.onSuccess(responseObject);
                }

                @Override
                public void onError(Object reason) {
                    if (Utils.isUnauthorized(reason)) {
                        callback.onUnauthorized();
                    } else if (Utils.isNotHasPermission(reason)) {
                        callback.onNoPermission();
                    } else {
                        callback.onError(reason);
                    }
                }
            });
        } catch (Exception e) {
            BreadcrumbLogger.captureWarning("Error to sendo nps score", e);
            callback.onError(ResponseStatus.ERROR_NOT_CREATED);
        }
    }
}

/*
 * Toggles the user's global push setting in the background, then shows a toast and finishes the
 * activity passed as the first parameter. doInBackground reads the stored user and hands the new
 * settings to UserSettingsUpdater. Its SaveListener turns each outcome into a call to
 * showToastAndFinish, and every failure path shows cant_sync.
 */
package com.ellaren.app.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ellaren.database.UserDao;
import com.ellaren.model.User;
import com.ellaren.control.callback.SaveListener;
import com.ellaren.core.view.Utils;
import com.ellaren.grupoft.R;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.ViewUtils;

public class ChangeStatusTask extends AsyncTask<Object, Void, Void> {

    /**
     * Skipped entirely when the activity is no longer active, so neither the toast nor the finish
     * happens. Otherwise both run on the UI thread.
     */
    private void showToastAndFinish(final Activity activity, final int message) {
        if (!Utils.activityIsActive(activity)){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        });
    }

    @Override
    protected Void doInBackground(Object... params) {
        // Expects an Activity as the first parameter. No parameters or a null activity end the
        // task without any message.
        if (params.length == 0) return null;
        final Activity activity = (Activity) params[0];
        if (activity == null) return null;
        try {
            User user = UserDao.getUser(activity);
            if (user != null) {
                UserSettingsUpdater updater = new UserSettingsUpdater(activity, new SaveListener() {
                    @Override
                    public void onUnauthorized() {
                        showToastAndFinish(activity, R.string.cant_sync);
                    }

                    @Override
                    public void onError() {
                        showToastAndFinish(activity, R.string.cant_sync);
                    }

                    @Override
                    public void onNotPermitted() {
                        showToastAndFinish(activity, R.string.cant_sync);
                    }

                    @Override
                    public void onSuccess(User updatedUser) {
                        ViewUtils.addStatusShortcut(activity);
                        // The message follows the flag of the user returned by the update, not the
                        // value that was requested.
                        int toastMsg = updatedUser.isPushAllEnable() ? R.string.msg_status_changed_on: R.string.msg_status_changed_off;
                        showToastAndFinish(activity, toastMsg);
                    }
                });
                // Toggles the global push flag and keeps the other settings as they are
                updater.updateSettings(!user.isPushAllEnable(), user.isPushMovement(), user.isPushStatus(),
                                user.isPushPanic(), user.isPushChat(), user.isPushNeural(), user.isAllowSendLocation());
            } else {
                showToastAndFinish(activity, R.string.cant_sync);
            }
        } catch (Exception e){
            BreadcrumbLogger.logExceptionWithMessage(e, "ChangeStatusReceiver");
            showToastAndFinish(activity, R.string.cant_sync);
        }
        return null;
    }
}

/*
 * Reports a failed title update on the UI thread. An unauthorized error goes to the activity's
 * redirect and stops there. Any other error shows a short toast, either the no-permission text or
 * the error's own message, and logs a breadcrumb. The dialog is not dismissed on any of these
 * paths, so the user can retry.
 */
package com.ellaren.ui.activity;

import android.widget.Toast;

import com.ellaren.core.view.Utils;
import com.ellaren.grupoft.R;
import com.ellaren.util.BreadcrumbLogger;

class RenameErrorRunnable implements Runnable {
    final RenameResultCallback resultCallback;

    final Object error;

    RenameErrorRunnable(RenameResultCallback resultCallback, Object error) {
        this.resultCallback = resultCallback;

        this.error = error;
    }

    @Override
    public void run() {
        if (Utils.isUnauthorized(error)) {
            resultCallback.clickListener.dialogListener.activity.redirectOnUnauthorized();
            return;
        }
        Toast msg;
        if (Utils.isNotHasPermission(error)) {
            msg = Toast.makeText(resultCallback.clickListener.dialogListener.activity, R.string.not_has_permission, Toast.LENGTH_SHORT);
        } else {
            msg = Toast.makeText(resultCallback.clickListener.dialogListener.activity, Utils.getMessageString(error), Toast.LENGTH_SHORT);
        }
        msg.show();
        BreadcrumbLogger.addBreadcrumb("WatchMyVideos" + "Error Update Title video");
    }
}

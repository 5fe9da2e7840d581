/*
 * Applies a successful rename on the UI thread. It updates the current video, the player's title,
 * the matching timelapse entry and the playlist row, and then dismisses the dialog. The dialog
 * closes only on this path.
 */
package com.ellaren.ui.activity;

import com.ellaren.model.Video;
import com.ellaren.util.BreadcrumbLogger;

class RenameSuccessRunnable implements Runnable {
    final RenameResultCallback resultCallback;

    RenameSuccessRunnable(RenameResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void run() {
        BreadcrumbLogger.addBreadcrumb("WatchMyVideos" + "Update Title video");
        resultCallback.clickListener.dialogListener.activity.currentVideo.setTitle(resultCallback.newTitle);
        resultCallback.clickListener.dialogListener.activity.cameraView
                .updateCameraTitle(resultCallback.newTitle);
        if (resultCallback.clickListener.dialogListener.activity.timelapseVideos != null) {
            for (Video aux : resultCallback.clickListener.dialogListener.activity.timelapseVideos) {
                // Matched by id because currentVideo can be a copy made by switchToVideo rather
                // than the list object; break stops at the first match.
                if (aux.getId() == resultCallback.clickListener.dialogListener.activity.currentVideo.getId()) {
                    aux.setTitle(resultCallback.newTitle);
                    break;
                }
            }
        }

        // playVideo keeps currentVideo at playlist index 0, so this normally finds it; the element
        // equal to it is set again and refreshVideoList redraws the rows with the new title.
        if (resultCallback.clickListener.dialogListener.activity.playlistItems.contains(resultCallback.clickListener.dialogListener.activity.currentVideo)) {
            resultCallback.clickListener.dialogListener.activity.playlistItems.set(resultCallback.clickListener.dialogListener.activity.playlistItems.indexOf(
                    resultCallback.clickListener.dialogListener.activity.currentVideo),
                    resultCallback.clickListener.dialogListener.activity.currentVideo);
            resultCallback.clickListener.dialogListener.activity.refreshVideoList();
        }

        // Dismissal happens only after all state is updated, so a failed update leaves the dialog
        // open for another try.
        resultCallback.clickListener.dialogListener.dialog.dismiss();
    }
}

/*
 * Receives the result of a rename started by EditTitleClickListener. On success it closes the
 * dialog and copies the returned title into the matching camera in the fragment's shared list,
 * then refreshes the adapter. On error it posts ErrorToastRunnable to the UI thread.
 */
package com.ellaren.cameralist;

import com.ellaren.control.callback.AccountListener;
import com.ellaren.core.view.Utils;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.model.Camera2;

import java.util.ArrayList;

class UpdateTitleCallback implements AccountListener {
    final EditTitleClickListener clickListener;

    UpdateTitleCallback(EditTitleClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onUnauthorized() {
        BreadcrumbLogger.addBreadcrumb("MyCamerasFragment unauthorized");
    }

    @Override
    public void onCameraUpdated(Camera2 camera) {
        clickListener.onShowListener.dialog.dismiss();

        ArrayList<Camera2> cameras = clickListener.onShowListener.fragment.cameras;
        // Looks up the list entry equal to the edited camera. If none is found, indexOf gives -1
        // and get(-1) throws.
        Camera2 oldCamera = cameras.get(cameras.indexOf(clickListener.onShowListener.camera));
        oldCamera.setTitle(camera.getTitle());

        clickListener.onShowListener.fragment.notifyAdapterChanged();
    }

    @Override
    public void onError(String errorMessage) {
        // Skipped when the activity is gone, since the toast needs it as its context.
        if (!Utils.activityIsActive(clickListener.onShowListener.fragment.getActivity())) return;

        clickListener.onShowListener.fragment.getActivity().runOnUiThread(new ErrorToastRunnable(this));
    }
}

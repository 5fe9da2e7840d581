/*
 * Handles the positive button of the rename dialog: an empty title shows an inline error and keeps
 * the dialog open, while any other title is written into the camera and passed to AccountVerifier.
 * The dialog is dismissed later, by UpdateTitleCallback.
 */
package com.ellaren.cameralist;

import android.view.View;

import com.ellaren.chat.service.AccountVerifier;
import com.ellaren.grupoft.R;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.ViewUtils;

class EditTitleClickListener implements View.OnClickListener {
    final EditTitleOnShowListener onShowListener;

    EditTitleClickListener(EditTitleOnShowListener onShowListener) {
        this.onShowListener = onShowListener;
    }

    @Override
    public void onClick(View view) {
        // Puts the error on the field itself; the dialog stays open because this listener replaces
        // the button's default dismissing click.
        if (ViewUtils.isEmpty(onShowListener.text)) {
            onShowListener.text.setError(onShowListener.fragment.getResources().getString(R.string.empty_edittext));
            onShowListener.text.requestFocus();
        } else {
            // The title is set on the camera object before any reply arrives, so it already holds
            // the new text even if the update later fails.
            onShowListener.camera.setTitle(onShowListener.text.getText().toString());
            new AccountVerifier(
                    onShowListener.fragment.getActivity(),
                    onShowListener.camera,
                    new UpdateTitleCallback(this)
            );
            BreadcrumbLogger.addBreadcrumb("MyCamerasFragment update title camera");
        }
    }
}

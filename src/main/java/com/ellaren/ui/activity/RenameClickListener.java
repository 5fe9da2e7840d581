/*
 * Handles taps on the rename dialog's positive button. An empty field gets an inline error and
 * focus, and the dialog stays open; otherwise the typed text goes to DownloadTitleUpdater for the
 * activity's current video, with a RenameResultCallback that carries that title.
 */
package com.ellaren.ui.activity;

import android.view.View;

import com.ellaren.app.tasks.DownloadTitleUpdater;
import com.ellaren.grupoft.R;
import com.ellaren.util.ViewUtils;

class RenameClickListener implements View.OnClickListener {
    final RenameDialogShowListener dialogListener;

    RenameClickListener(RenameDialogShowListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View view) {
        if (ViewUtils.isEmpty(dialogListener.text)) {
            dialogListener.text.setError(dialogListener.activity.getResources().getString(R.string.empty_edittext));
            dialogListener.text.requestFocus();
        } else {
            // The title is read once here, so the callback applies the same text that was sent to
            // the updater.
            String newTitle = dialogListener.text.getText().toString();
            DownloadTitleUpdater titleUpdater = new DownloadTitleUpdater(dialogListener.activity,
                    new RenameResultCallback(this, newTitle)
            );
            titleUpdater.updateTitle(dialogListener.activity.currentVideo.getId(), newTitle);
        }
    }
}

/*
 * Runs when the rename dialog appears: it opens the soft keyboard on the title field and gives the
 * positive button a RenameClickListener. Its activity, field and dialog are what that listener and
 * the later runnables reach through.
 */
package com.ellaren.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class RenameDialogShowListener implements DialogInterface.OnShowListener {
    final WatchMyVideos activity;
    final EditText text;

    final AlertDialog dialog;

    RenameDialogShowListener(WatchMyVideos activity, EditText text, AlertDialog dialog) {
        this.activity = activity;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(text, 0);
        }

        // getButton returns null until the dialog is shown, so this is the first point the handler
        // can be set; replacing the listener skips the dialog's automatic dismiss.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new RenameClickListener(this));
    }
}

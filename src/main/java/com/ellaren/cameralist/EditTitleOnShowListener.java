/*
 * Runs once the rename dialog is visible: it opens the soft keyboard on the title field and
 * attaches the button handler. Its fields carry the fragment, field, dialog and camera through the
 * click listener and callback chain.
 */
package com.ellaren.cameralist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ellaren.model.Camera2;

class EditTitleOnShowListener implements DialogInterface.OnShowListener {
    final MyCamerasFragment fragment;
    final EditText text;
    final AlertDialog dialog;
    final Camera2 camera;

    EditTitleOnShowListener(MyCamerasFragment fragment, EditText text, AlertDialog dialog, Camera2 camera) {
        this.fragment = fragment;
        this.text = text;
        this.dialog = dialog;
        this.camera = camera;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) imm.showSoftInput(text, 0);
        // AlertDialog creates its buttons only when shown, so the handler must be set here, not at
        // build time.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new EditTitleClickListener(this));
    }
}

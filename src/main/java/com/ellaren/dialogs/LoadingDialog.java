/*
 * Shows the loading layout full-screen with its sync label hidden.
 */
package com.ellaren.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ellaren.grupoft.R;

public class LoadingDialog extends BaseDialog {

    private TextView syncView;

    @Override
    protected void bindViews(View contentView) {
        syncView = contentView.findViewById(R.id.sync);
        // Hidden at bind time, and nothing in this class shows it again.
        syncView.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_loading;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base class builds the dialog and sizes it by getDialogWidth. The layout set next
        // replaces that size with match-parent on both sides, so the dialog_size width does not
        // apply in the end.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return dialog;
    }

    @Override
    protected int getDialogWidth() {
        return getResources().getDimensionPixelSize(R.dimen.dialog_size);
    }

}

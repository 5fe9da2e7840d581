/*
 * Builds a borderless, title-less dialog around a layout chosen by a subclass. Subclasses supply
 * the layout id, the width and optionally the height, and wire up their views in bindViews after
 * inflation.
 */
package com.ellaren.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ellaren.grupoft.R;

public abstract class BaseDialog extends SafeDialogFragment {
    private View contentView;

    protected abstract void bindViews(View contentView);

    /**
     * Wrap-content height by default, so the window sizes itself to its content; subclasses can
     * override it to fill the screen.
     */
    protected int getDialogHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected abstract int getLayoutId();

    protected abstract int getDialogWidth();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        Dialog dialog = new Dialog(getActivity(), R.style.DialogNoBorder);
        // Must come before setContentView, because Android throws once content has been set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        contentView = getActivity().getLayoutInflater().inflate(getLayoutId(),null,false);
        dialog.setContentView(contentView);
        dialog.getWindow().setLayout(getDialogWidth(), getDialogHeight());
        bindViews(contentView);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}

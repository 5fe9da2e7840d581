/*
 * Collects the old, new and confirmation passwords. When every check passes, it hands the old and
 * new values to the hosting SettingsUser activity and closes. The checks run in onConfirm and mark
 * each failing field with its own error, so several fields can show errors at once. The cancel
 * button only dismisses.
 */
package com.ellaren.dialogs;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.ellaren.grupoft.R;
import com.ellaren.util.ViewUtils;
import com.ellaren.ui.activity.SettingsUser;

public class ChangePasswordDialog extends BaseDialog {
    private AppCompatEditText oldPasswordField;
    private AppCompatEditText newPasswordField;
    private AppCompatEditText confirmPasswordField;

    private String readText(EditText field) {
        return field.getText().toString();
    }

    @Override
    protected void bindViews(View contentView) {
        oldPasswordField = contentView.findViewById(R.id.edittext_password_old);
        newPasswordField = contentView.findViewById(R.id.edittext_password_new);
        confirmPasswordField = contentView.findViewById(R.id.edittext_password_confirm);

        contentView.findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });

        contentView.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_change_password;
    }

    @Override
    protected int getDialogWidth() {
        return getResources().getDimensionPixelSize(R.dimen.dialog_size);
    }

    void onCancel(){
        dismiss();
    }

    /**
     * Each failed check ANDs good with false, so one failure blocks the change while the later
     * checks still run and flag their own fields. Input is trimmed, so a field holding only spaces
     * counts as empty.
     */
    void onConfirm(){
        Boolean good = Boolean.TRUE;


        String oldPassword = readText(oldPasswordField).trim();
        String newPassword = readText(newPasswordField).trim();
        String confirmPasswordText = readText(confirmPasswordField).trim();

        if (oldPassword.length() == 0) {
            oldPasswordField.setError(getResources().getString(R.string.empty_edittext));
            good = good && Boolean.FALSE;
        }
        if (newPassword.length() == 0) {
            newPasswordField.setError(getResources().getString(R.string.empty_edittext));
            good = good && Boolean.FALSE;
        }

        // When ViewUtils.showInvalidPasswordDialog returns true, the method stops at once, without
        // checking the confirmation or saving. Otherwise the confirmation must equal the trimmed
        // new password; for example, 'abc1' against 'abc2' flags the confirmation field.
        if (ViewUtils.showInvalidPasswordDialog(getContext(), newPasswordField)) {
            newPasswordField.requestFocus();
            return;
        } else if (!confirmPasswordText.equals(newPassword)) {
            confirmPasswordField.setError(getResources().getString(R.string.invalid_password));
            good = good && Boolean.FALSE;
        }

        // The cast below requires the host activity to be a SettingsUser; any other host throws
        // ClassCastException here.
        if (good) {
            ((SettingsUser) getActivity()).changePassword(oldPassword, newPassword);
            dismiss();
        }
    }
}

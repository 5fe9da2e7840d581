/*
 * Asks for an email address for password recovery, validates it, and passes it to the host
 * activity when that host is an AuthActivity. onConfirm stops at the first failing check and marks
 * the field with an error, leaving the dialog open. Only a valid address dismisses it. Cancel logs
 * a breadcrumb and closes.
 */
package com.ellaren.dialogs;

import android.content.res.Resources;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.ellaren.grupoft.R;
import com.ellaren.ui.activity.AuthActivity;
import com.ellaren.util.BreadcrumbLogger;

public class RecoveryEmailDialog extends BaseDialog {


    private EditText emailField;

    @Override
    protected void bindViews(View contentView) {
        emailField = contentView.findViewById(R.id.edittext_email);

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
        return R.layout.dialog_recovery_email;
    }

    @Override
    protected int getDialogWidth() {
        return getResources().getDimensionPixelSize(R.dimen.dialog_size);
    }

    public boolean isValidEmail(String target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    void onCancel(){
        BreadcrumbLogger.addBreadcrumb("recovery email canceled");
        dismiss();
    }

    void onConfirm(){
        // Returns early if the views were never bound, for example before onCreateDialog ran.
        if (emailField == null) {
            return;
        }
        Resources resources;
        if (emailField.getText().length() == 0) {
            resources = getResources();
            emailField.setError(resources.getString(R.string.empty_edittext));
        } else if (!isValidEmail(emailField.getText().toString())) {
            resources = getResources();
            emailField.setError(resources.getString(R.string.invalid_email_text));
        } else {
            // A host other than AuthActivity gets no request, yet the dialog still closes.
            FragmentActivity act = getActivity();
            if (act instanceof AuthActivity) {
                AuthActivity auth_act = (AuthActivity)act;
                auth_act.requestPasswordRecovery(emailField!=null?emailField.getText().toString():null);
            }
            dismiss();
        }
    }
}

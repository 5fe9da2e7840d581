/*
 * Shows a yes/no prompt whose text comes from setMessage. On confirm it notifies an optional
 * ConfirmListener before dismissing; cancel only dismisses. The message is copied into the title
 * view inside bindViews, so setMessage must be called before the dialog is created for the text to
 * appear.
 */
package com.ellaren.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ellaren.grupoft.R;

public class ConfirmationDialog extends BaseDialog {
    private ConfirmListener listener;
    private TextView confirmButton;
    private TextView cancelButton;
    private TextView titleView;

    private String message;


    /**
     * Returns the host activity's application context rather than the fragment's own context, so
     * it needs an attached activity.
     */
    @Override
    public Context getContext() {
        return getActivity().getApplicationContext();
    }

    @Override
    protected void bindViews(View contentView) {

        confirmButton = contentView.findViewById(R.id.confirm_dialog);
        cancelButton = contentView.findViewById(R.id.cancel_dialog);
        titleView = contentView.findViewById(R.id.title_dialog);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirm();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancel();
            }
        });

        // A null message leaves the title view empty.
        titleView.setText(message);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_confirmation_yes_no;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getDialogWidth() {
        return getResources().getDimensionPixelSize(R.dimen.dialog_size);

    }

    void onCancel() {
        dismiss();

    }

    /**
     * The listener runs before dismiss, and with a null listener the dialog just closes.
     */
    void onConfirm(){
        if (listener != null) {
            listener.onConfirm();
        }
        dismiss();
    }


    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Callback for the confirm button only; cancelling sends no callback.
     */
    public interface ConfirmListener {
        void onConfirm();
    }
}

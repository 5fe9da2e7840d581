/*
 * Asks a question with OK and Cancel buttons, reports the choice to an optional QuestionListener,
 * then dismisses. The title, OK text and cancel text are applied when the views are bound. Any of
 * them left null keeps the layout's own text.
 */
package com.ellaren.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ellaren.grupoft.R;

public class QuestionDialog extends BaseDialog {

    private String title;
    private String okText;
    private String cancelText;
    private QuestionListener listener;

    private TextView titleView;
    private Button okButton;
    private Button cancelButton;

    @Override
    protected void bindViews(View contentView) {
        titleView = contentView.findViewById(R.id.text_title);
        okButton = contentView.findViewById(R.id.ok_button);
        cancelButton = contentView.findViewById(R.id.cancel_button);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOk();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancel();
            }
        });

        // Each text is optional, and a null value keeps what the layout defines. setTitle must
        // therefore come before the dialog is created to take effect.
        if (title != null) {
            titleView.setText(title);
        }
        if (okText != null) {
            okButton.setText(okText);
        }
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_question;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getDialogWidth() {
        return getResources().getDimensionPixelSize(R.dimen.dialog_size);
    }

    /**
     * Both onCancel and onOk notify the listener before calling dismiss; with no listener the
     * dialog only closes.
     */
    void onCancel(){
        if (listener != null) {
            listener.onCancel();
        }
        dismiss();
    }

    void onOk(){
        if (listener != null) {
            listener.onOk();
        }
        dismiss();
    }


    public void setListener(QuestionListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Both callbacks must be implemented, and each button calls exactly one of them.
     */
    public interface QuestionListener {
        void onOk();
        void onCancel();
    }
}

/*
 * Shows one message with a single close button. The message survives recreation: it is saved under
 * KEY_TITLE and read back in onCreate.
 */
package com.ellaren.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ellaren.grupoft.R;

public class SingleMessageDialog extends BaseDialog {

    private static final String KEY_TITLE = "title";

    private TextView titleView;
    /**
     * Set through setTitle before showing, or restored from saved state.
     */
    private String title;
    private DismissListener listener;

    @Override
    protected void bindViews(View contentView) {
        titleView = contentView.findViewById(R.id.dialog_title);

        contentView.findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });

        titleView.setText(title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_single_message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a restored instance receives a bundle. On first creation, title keeps whatever
        // setTitle stored, and bindViews then displays it.
        if ( savedInstanceState != null) {
            Bundle args = savedInstanceState;
            if ( args != null ) {
                if ( args.containsKey(KEY_TITLE) ) {
                    title = args.getString(KEY_TITLE);
                }
            }
        }
    }

   @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        // A null title is not written, so a later restore leaves title null as well.
        if ( title != null ) {
            savedInstanceState.putString(KEY_TITLE, title);
        }
    }

    @Override
    protected int getDialogWidth() {
        return getResources().getDimensionPixelSize(R.dimen.dialog_size);
    }

    /**
     * Dismisses first and then notifies the listener when one is set, so the callback runs after
     * the dismiss call.
     */
    void onCancel(){
        dismiss();
        if ( listener != null ) {
            listener.onDismiss();
        }
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public interface DismissListener {
        void onDismiss();
    }
}

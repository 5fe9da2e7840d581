/*
 * Shows a free-text description field and pushes its full current text to the callback set with
 * setTextListener on every change. setWidth only stores a value; onActivityCreated applies it to
 * the container found in onCreateView and then focuses the field. showEmptyError marks the field
 * with an error and needs the view to exist.
 */
package com.ellaren.ui.options;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaren.database.WhitelabelDao;
import com.ellaren.grupoft.R;
import com.ellaren.chat.service.RadioListeners;
import com.ellaren.util.ViewUtils;
import com.google.android.material.textfield.TextInputLayout;

public class DescriptionFragment extends Fragment {

    private RadioListeners.OptionCallback textListener;
    private LinearLayout container;
    private TextView descriptionText;
    /**
     * Applied as-is in onActivityCreated, so without a setWidth call the container gets width 0.
     */
    private int width;

    public void setTextListener(RadioListeners.OptionCallback listener) {
        textListener = listener;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void showEmptyError() {

        // Needs descriptionText, assigned in onCreateView; calling it earlier throws a
        // NullPointerException.
        descriptionText.setError(getResources().getString(R.string.empty_edit_text));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the container and text field are already assigned here.
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = width;
        container.setLayoutParams(params);
        descriptionText.requestFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.other_description_layout, container, false);

        TextInputLayout txtInput = view.findViewById(R.id.txt_input_description);
        descriptionText = view.findViewById(R.id.txt_description);
        this.container = view.findViewById(R.id.linear_father);

        ViewUtils.applyTextColor(view.findViewById(R.id.txt_title), WhitelabelDao.getWhitelabel(getActivity()));

        // Listener do edittext
        descriptionText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (textListener == null){
                    return;
                }

                // Sends the field's whole current text, not just the changed part, so the listener
                // always holds the latest value; an emptied field sends an empty string.
                textListener.onTextSelected(descriptionText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        return view;
    }
}

package com.ellaren.chat.service;

import android.widget.RadioButton;

import com.ellaren.model.CameraDeletionReason;

public interface RadioListeners {
    void onRadioChecked(RadioButton radioButton, int id);

    public interface OptionCallback {
        void onIdSelected(int value);
        void onTextSelected(String title);
    }

    public interface ItemCallback {
        void onItemSelected(CameraDeletionReason reason);
    }
}

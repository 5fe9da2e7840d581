/*
 * Shows one selectable option as a title and a radio button. A tap on either one checks the button
 * and reports it, with the row position, to the listener.
 */
package com.ellaren.recycler.holder;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.grupoft.R;
import com.ellaren.chat.service.RadioListeners;

public class RadioItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView titleView;
    private RadioButton radioButton;
    private RadioListeners listener;

    public RadioItemViewHolder(View v, RadioListeners listener) {
        super(v);

        this.titleView = (TextView) v.findViewById(R.id.txt_item_list);
        this.radioButton = (RadioButton) v.findViewById(R.id.radioButton);
        radioButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        this.listener=listener;

    }

    public void bindTitle(int title) {
        this.titleView.setText(title);
        // Every bind unchecks the button, so the checked state is not kept from the data and a
        // recycled row always starts unchecked.
        radioButton.setChecked(false);
    }


    @Override
    public void onClick(View v) {
        // The button is checked before the listener runs, so the listener sees it already
        // selected.
        radioButton.setChecked(true);
        listener.onRadioChecked(radioButton, getAdapterPosition());

    }
}

/*
 * Shows deletion reasons as radio rows and serves as the RadioListeners of every row, so one
 * adapter tracks the checked button across all rows. Each holder reports its button and an id to
 * onRadioChecked. The adapter then unchecks the button checked before and forwards the matching
 * reason to the callback.
 */
package com.ellaren.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.chat.service.RadioListeners;
import com.ellaren.grupoft.R;
import com.ellaren.model.CameraDeletionReason;
import com.ellaren.recycler.holder.RadioItemViewHolder;

import java.util.List;

/**
 * Single-choice list of reasons: checking one unchecks the one checked before.
 */
public class OptionsAdapter extends RecyclerView.Adapter<RadioItemViewHolder> implements RadioListeners {

    private final List<CameraDeletionReason> reasons;
    private final RadioListeners.ItemCallback callback;
    /**
     * Holds the button view, not a position, and is the only record of the current choice. It
     * stays null until the first check.
     */
    private RadioButton checked;

    public OptionsAdapter(List<CameraDeletionReason> reasons, RadioListeners.ItemCallback callback) {
        this.reasons = reasons;
        this.callback = callback;
    }

    @Override
    public void onRadioChecked(RadioButton radioButton, int id) {
        // Skipping the same button keeps a repeated check from unchecking the button that was just
        // checked.
        if (checked != null && checked != radioButton) {
            checked.setChecked(false);
        }
        checked = radioButton;
        // An id outside 0..size-1, or a missing callback, still moves the check mark but selects
        // no reason.
        if (id >= 0 && id < reasons.size() && callback != null) {
            callback.onItemSelected(reasons.get(id));
        }
    }

    @Override
    public RadioItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RadioItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_radio_item, parent, false), this);
    }

    @Override
    public void onBindViewHolder(RadioItemViewHolder holder, int position) {
        holder.bindTitle(reasons.get(position).getMessageResId());
    }

    @Override
    public int getItemCount() {
        return reasons.size();
    }

}

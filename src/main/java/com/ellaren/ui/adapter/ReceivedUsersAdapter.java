/*
 * Shows one row per NamedTimestamp, in list order, each bound by a TimeValueViewHolder inflated
 * from the time-value layout. The list is read on every call, so changes to it show only after the
 * adapter is notified.
 */
package com.ellaren.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.grupoft.R;
import com.ellaren.model.NamedTimestamp;
import com.ellaren.recycler.holder.TimeValueViewHolder;

import java.util.List;

/**
 * Who received a chat message, with the time of receipt.
 */
public class ReceivedUsersAdapter extends RecyclerView.Adapter<TimeValueViewHolder> {

    private final List<NamedTimestamp> timestamps;

    public ReceivedUsersAdapter(List<NamedTimestamp> timestamps) {
        this.timestamps = timestamps;
    }

    @Override
    public TimeValueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TimeValueViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_time_value, parent, false));
    }

    @Override
    public void onBindViewHolder(TimeValueViewHolder holder, int position) {
        // The position comes from RecyclerView and lies within 0..size-1 of the same list.
        holder.bind(timestamps.get(position));
    }

    @Override
    public int getItemCount() {
        return timestamps.size();
    }

}

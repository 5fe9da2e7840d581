/*
 * Shows a NamedTimestamp's name and, when its timestamp is non-zero, that moment as hours and
 * minutes.
 */
package com.ellaren.recycler.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.model.NamedTimestamp;
import com.ellaren.grupoft.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * ViewHolder para exibição de eventos com hora.
 */
public class TimeValueViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private TextView timeView;

    /**
     * The pattern gives 24-hour time followed by a trailing space: 9:05 in the evening formats as
     * "21:05 ". Each holder creates its own formatter instance.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm ", Locale.getDefault());

    public TimeValueViewHolder(View view) {
        super(view);

        this.titleView = view.findViewById(R.id.text1);
        this.timeView = view.findViewById(R.id.text2);
    }

    public void bind(NamedTimestamp event) {
        titleView.setText(event.getName());

        // DateFormat.format treats a numeric value as epoch milliseconds. A timestamp of 0 skips
        // formatting, so a recycled row keeps its previous time text.
        if (event.getTimestamp() != 0) {
            timeView.setText(dateFormat.format(event.getTimestamp()));
        }
    }
}

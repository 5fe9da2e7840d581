/*
 * Shows a CameraGroup's title in a row and reports taps to a mosaic selection listener, identified
 * by the holder's adapter position rather than by the group itself.
 */
package com.ellaren.recycler.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.control.callback.ProfileListener;
import com.ellaren.model.CameraGroup;
import com.ellaren.grupoft.R;
import com.ellaren.util.ViewUtils;

/**
 * ViewHolder para exibição de opção de mosaico.
 */
public class MosaicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView nameView;

    private ProfileListener.MosaicSelectionListener listener;

    public MosaicViewHolder(View view, ProfileListener.MosaicSelectionListener listener) {
        super(view);

        this.listener = listener;
        this.nameView = view.findViewById(R.id.mosaic_name);
        view.setOnClickListener(this);
    }

    public void bind(CameraGroup group) {
        ViewUtils.setTextIfNotEmpty(this.nameView, group.getTitle());
    }

    @Override
    public void onClick(View view) {
        // With a null listener, taps do nothing.
        if (this.listener != null) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder is being
            // removed or its data has changed and not yet been laid out again. The listener
            // receives that value unchanged.
            this.listener.onMosaicSelected(getAdapterPosition());
        }
    }
}

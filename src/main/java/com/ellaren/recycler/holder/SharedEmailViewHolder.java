/*
 * Shows one email a camera is shared with, with an on or off status icon chosen from the enabled
 * flag. Its trash button reports the row position to the listener.
 */
package com.ellaren.recycler.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.core.view.Utils;
import com.ellaren.model.CameraInfo;
import com.ellaren.grupoft.R;
import com.ellaren.control.callback.ShareCallback;

public class SharedEmailViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private ShareCallback.SharedEmailListener listener;
    private ImageView statusIcon;
    private ImageButton trashButton;
    private TextView emailText;

    public SharedEmailViewHolder(View v, ShareCallback.SharedEmailListener listener) {
        super(v);
        // The view's context is kept for the icon helper in bind.
        this.context = v.getContext();
        this.listener = listener;
        statusIcon = (ImageView) v.findViewById(R.id.img_status);
        trashButton = (ImageButton) v.findViewById(R.id.btn_trash);
        emailText = (TextView) v.findViewById(R.id.txt_email_shared);
    }

    public void bind(CameraInfo info) {

        // Enabled entries get the "on" icon in dark green, and others get the "off" icon in light
        // blue. The icon is a string resource handed to the helper along with a black colour.
        int icon = (info.isEnabled()) ? R.string.ic_status_on : R.string.ic_status_off;
        int color = (info.isEnabled()) ? android.R.color.holo_green_dark : R.color.light_blue_3;

        Utils.setSettingsIconIO(context, statusIcon, icon, color, R.color.black);
        emailText.setText(info.getLabel());
        // The listener is set again on every bind; getAdapterPosition() is read at click time, so it always reports
        // the current position.
        trashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTrashClick(getAdapterPosition());
                }
            }
        });
    }

}

/*
 * Binds a ConfigItem into a row that shows its label and, when one is given, an image, and reports
 * taps anywhere on the row to an ActionListener using the id of the item returned by getItem().
 */
package com.ellaren.recycler.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.holder.base.BaseHolder;

import com.ellaren.control.callback.ActionListener;
import com.ellaren.model.ConfigItem;
import com.ellaren.grupoft.R;

/**
 * ViewHolder para exibição de ações.
 */
public class ActionItemViewHolder extends BaseHolder<ConfigItem> implements View.OnClickListener {

    private TextView nameView;
    private ImageView iconView;

    /**
     * Called on every row tap without a null check, so the holder needs a non-null listener.
     */
    ActionListener listener;

    public ActionItemViewHolder(View view, ActionListener listener) {
        super(view);

        this.nameView = view.findViewById(R.id.name);
        this.iconView = view.findViewById(R.id.icon);

        view.setOnClickListener(this);

        this.listener = listener;
    }

    @Override
    public void bindItem(ConfigItem config) {
        this.nameView.setText(config.getLabel());

        // The sort order value is used as a drawable resource id. A value of 0 skips
        // setImageResource, so a recycled row keeps the image it showed before.
        int icon = config.getSortOrder();

        if (icon != 0) {
            this.iconView.setImageResource(icon);
        }
    }

    /**
     * Executa a ação selecionada.
     */
    @Override
    public void onClick(View v) {
        // Sends the id of the item that getItem() returns at tap time.
        listener.onSettingsItemClick(getItem().getId());
    }
}

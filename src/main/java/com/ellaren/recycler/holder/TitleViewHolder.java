/*
 * Binds a ConfigHeader by placing its title in a single text view through the BaseHolder bindItem
 * override.
 */
package com.ellaren.recycler.holder;

import android.view.View;
import android.widget.TextView;

import app.holder.base.BaseHolder;

import com.ellaren.model.ConfigHeader;
import com.ellaren.grupoft.R;

/**
 * ViewHolder para exibição do título de uma seção de preferências.
 */
public class TitleViewHolder extends BaseHolder<ConfigHeader> {

    private TextView titleView;

    public TitleViewHolder(View view) {
        super(view);

        this.titleView = view.findViewById(R.id.title);
    }

    @Override
    public void bindItem(ConfigHeader header) {
        titleView.setText(header.getTitle());
    }
}

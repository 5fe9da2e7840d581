/*
 * Builds an action item holder from whatever layout id it is given, inflating that layout into the
 * parent without attaching it. Each holder is wired to the presenter passed in at construction.
 */
package com.ellaren.recycler.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ellaren.control.callback.ActionListener;
import com.ellaren.recycler.holder.ActionItemViewHolder;

import app.holder.base.BaseHolder;
import app.holder.factory.HolderFactory;

public class ConfigAdapter extends HolderFactory {

    ActionListener presenter;

    public ConfigAdapter(ActionListener presenter) {
        this.presenter = presenter;
    }

    @Override
    public BaseHolder createHolder(ViewGroup viewGroup, LayoutInflater layoutInflater, int viewId) {

        return new ActionItemViewHolder(layoutInflater.inflate(viewId, viewGroup, false), presenter);
    }
}

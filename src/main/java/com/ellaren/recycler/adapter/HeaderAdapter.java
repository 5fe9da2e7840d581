/*
 * Builds a title holder from whatever layout id it is given, with no listener attached.
 */
package com.ellaren.recycler.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ellaren.recycler.holder.TitleViewHolder;

import app.holder.base.BaseHolder;
import app.holder.factory.HolderFactory;

public class HeaderAdapter extends HolderFactory {

    @Override
    public BaseHolder createHolder(ViewGroup viewGroup, LayoutInflater layoutInflater, int viewId) {
        return new TitleViewHolder(layoutInflater.inflate(viewId, viewGroup, false));
    }
}

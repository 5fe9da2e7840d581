/*
 * Abstract base for RecyclerView holders that adds nothing beyond handing the item view to
 * RecyclerView.ViewHolder.
 */
package com.ellaren.recycler.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Classe básica para ViewHolder.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Construtor.
     */
    public BaseViewHolder(View view) {
        super(view);
    }
}

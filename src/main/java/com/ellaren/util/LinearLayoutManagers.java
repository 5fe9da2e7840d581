/*
 * Both shortcuts call createLinearManagerFull with a vertical, non-reversed LinearLayoutManager,
 * and only that method lets callers pick the orientation. The plain shortcut never adds a divider
 * and never declares a fixed size.
 */
package com.ellaren.util;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a linear layout manager on a list, with or without a divider between rows.
 */
public final class LinearLayoutManagers {

    private LinearLayoutManagers() {
    }

    public static void createLinearManager(Context context, RecyclerView recyclerView) {
        createLinearManagerFull(context, recyclerView, false, RecyclerView.VERTICAL, false);
    }

    public static void createLinearManagerWithDivider(Context context, RecyclerView recyclerView, boolean hasFixedSize) {
        createLinearManagerFull(context, recyclerView, hasFixedSize, RecyclerView.VERTICAL, true);
    }

    public static void createLinearManagerFull(Context context, RecyclerView recyclerView, boolean hasFixedSize,
                                               int orientation, boolean divider) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, orientation, false));
        // hasFixedSize tells RecyclerView that adapter changes never change the list's own size,
        // so it can skip relayout of itself.
        recyclerView.setHasFixedSize(hasFixedSize);
        if (divider) {
            // Each call adds another decoration, so applying this twice to one list draws two
            // dividers in every gap.
            recyclerView.addItemDecoration(new DividerItemDecoration(context, orientation));
        }
    }

}

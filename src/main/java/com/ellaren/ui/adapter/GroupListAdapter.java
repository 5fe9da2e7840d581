/*
 * Base for filterable group lists built on GenericAdapter. Subclasses supply the matching and
 * onFilterReset, and clearState forwards to onFilterReset.
 */
package com.ellaren.ui.adapter;

import java.util.List;

import app.holder.adapter.GenericAdapter;
import app.holder.item.HolderItem;

/**
 * Filterable holder adapter over a list of groups; the holder factory is set afterwards.
 */
public abstract class GroupListAdapter<T extends HolderItem> extends GenericAdapter {

    public GroupListAdapter(List<T> items) {
        super(items, null, null);
    }

    @Override
    public abstract boolean matchesFilter(Object item, String filter);

    public abstract void onFilterReset();

    @Override
    public void clearState() {
        onFilterReset();
    }

    public int indexOf(T item) {
        // The index is taken in the filtered list, so it is -1 when the filter hides the item.
        return filteredItems.indexOf(item);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

}

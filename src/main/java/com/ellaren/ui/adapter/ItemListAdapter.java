/*
 * Holds the full list and the shown list, and builds a Filter that rebuilds the shown list from
 * the subclass's matchesFilter. performFiltering runs on the Filter's worker thread and only reads
 * items; publishResults runs on the main thread, swaps filteredItems and redraws. A result that is
 * the items list itself signals that the filter was cleared.
 */
package com.ellaren.ui.adapter;

import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list that a text filter narrows: filteredItems is what is shown, and an empty
 * filter shows items again (the same list object).
 */
public abstract class ItemListAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Filterable {

    protected List<?> items;
    protected List<?> filteredItems;

    /**
     * Returns null for any position outside the shown list.
     */
    public Object getItem(int position) {
        return position >= 0 && position < getItemCount() ? filteredItems.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return filteredItems != null ? filteredItems.size() : 0;
    }

    public abstract boolean matchesFilter(Object item, String filter);

    /**
     * Called when an empty filter shows the whole list again.
     */
    public abstract void clearState();

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or empty constraint, or no items at all, returns the items list itself
                // rather than a copy; publishResults depends on that identity.
                if (constraint == null || constraint.length() == 0 || items == null) {
                    results.values = items;
                } else {
                    // For example, items ["Door", "Garage"] with filter "ga" and a
                    // case-insensitive matchesFilter give a new list, ["Garage"].
                    List<Object> matches = new ArrayList<>();
                    for (Object item : items) {
                        if (matchesFilter(item, constraint.toString())) {
                            matches.add(item);
                        }
                    }
                    results.values = matches;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A reference comparison, so a non-empty filter that matches everything yields a
                // new list and does not call clearState.
                if (results.values == items) {
                    clearState();
                }
                // A null result, when items was never set, makes getItemCount return 0.
                filteredItems = (List<?>) results.values;
                notifyDataSetChanged();
            }
        };
    }

}

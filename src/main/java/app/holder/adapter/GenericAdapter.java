/*
 * Shows HolderItems of many layouts in one list: each item's layout id is its view type, the
 * factory turns that id into a holder, and binding hands the item over.
 */
package app.holder.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ellaren.ui.adapter.ItemListAdapter;

import java.util.List;

import app.holder.base.BaseHolder;
import app.holder.factory.AbstractAdapterFactory;
import app.holder.item.HolderItem;

/**
 * Adapter over holder items: each item's layout id is its view type, and the factory builds the
 * holder for it.
 */
public class GenericAdapter extends ItemListAdapter<BaseHolder> {

    private AbstractAdapterFactory factory;
    private LayoutInflater inflater;

    public GenericAdapter(List<? extends HolderItem> items, AbstractAdapterFactory factory, LayoutInflater inflater) {
        // One list backs both the full and the filtered view; it is stored, not copied.
        this.items = items;
        this.filteredItems = items;
        setViewHolderFactory(factory, inflater);
    }

    public void setViewHolderFactory(AbstractAdapterFactory factory, LayoutInflater inflater) {
        this.factory = factory;
        this.inflater = inflater;
    }

    /**
     * Drops the factory and inflater, which hold on to the screen that built them.
     */
    public void release() {
        factory = null;
        inflater = null;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's position is passed as the argument, and the returned layout id is the view
        // type that onCreateViewHolder later receives.
        return ((HolderItem) getItem(position)).getLayoutId(position);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the factory and inflater, so holders can be created only before release() or after
        // setViewHolderFactory sets them again.
        return factory.createHolder(parent, inflater, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseHolder holder, int position) {
        HolderItem item = (HolderItem) getItem(position);
        // The item is stored on the holder before bindItem runs, so binding code can already read
        // it.
        holder.setItem(item);
        holder.bindItem(item);
    }

    @Override
    public void onViewAttachedToWindow(BaseHolder holder) {
        // Attach, detach and recycle events go to the holder unchanged, so it can react to being
        // shown, hidden or reused.
        holder.onViewShown();
    }

    @Override
    public void onViewDetachedFromWindow(BaseHolder holder) {
        holder.onViewHidden();
    }

    @Override
    public void onViewRecycled(BaseHolder holder) {
        holder.onViewRecycled();
    }

    @Override
    public boolean matchesFilter(Object item, String filter) {
        // Returns false for every item and filter.
        return false;
    }

    @Override
    public void clearState() {
    }

}

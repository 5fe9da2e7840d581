/*
 * RecyclerView holder base that keeps the item's context and a bound item, leaving bindItem to
 * subclasses. setItem only stores the item and does not call bindItem; the show, hide and recycle
 * hooks do nothing unless overridden.
 */
package app.holder.base;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.holder.item.HolderItem;

public abstract class BaseHolder<T extends HolderItem> extends RecyclerView.ViewHolder {

    private T item;
    private final Context context;

    public BaseHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
    }

    public Context getContext() {
        return context;
    }

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }

    public abstract void bindItem(T item);

    public void onViewShown() {
    }

    public void onViewHidden() {
    }

    public void onViewRecycled() {
    }

}

package com.zhy.view.flowlayout;

import android.view.View;

import java.util.HashSet;

/**
 * The adapter for the flow layout which provides views
 * to display as items.
 * */
public abstract class c_2<T> {

    /**
     * Listener type passed to {@link #e(a)}.
     * */
    interface a {

    }

    /**
     * Gets count of items in adapter
     * @return the count of items.
     * */
    public abstract int a();

    /**
     * Gets data object of item at specified position
     * @param position item position in adapter(start from 0)
     *
     * @return the data object stored at specified position in adapter.
     * */
    public abstract T b(int position);

    /**
     * Create new view for specified data item
     * @param parent in which the view is displayed
     * @param position item position of view at adapter
     * @param item the data object of view binding on
     *
     * @return the view created through item data.
     * */
    public abstract View d(com.zhy.view.flowlayout.a parent, int position, T item);

    /**
     * Sets the listener of this adapter
     * @param l the listener
     * */
    abstract void e(a l);

    /**
     * @return a set of item positions.
     * */
    abstract HashSet<Integer> c();
}

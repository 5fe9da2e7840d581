/*
 * Creates the BaseHolder for a given view type inside the parent view group.
 */
package app.holder.factory;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.holder.base.BaseHolder;

public abstract class HolderFactory {

    public abstract BaseHolder createHolder(ViewGroup parent, LayoutInflater inflater, int viewType);

}

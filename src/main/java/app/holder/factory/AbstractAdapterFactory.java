/*
 * Turns a view type into a holder in two steps: the provider picks a HolderFactory for the layout
 * id, and that factory builds the holder with the same id.
 */
package app.holder.factory;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.holder.base.BaseHolder;

/**
 * Creates the holder of a view type through the factory its provider gives for that layout id.
 */
public class AbstractAdapterFactory {

    private final HolderFactoryProvider provider;

    public AbstractAdapterFactory(HolderFactoryProvider provider) {
        this.provider = provider;
    }

    public BaseHolder createHolder(ViewGroup parent, LayoutInflater inflater, int viewType) {
        HolderFactory factory = provider.createFactory(viewType);
        // An id the provider does not know gives a null factory, and then a null holder rather
        // than an exception.
        return factory != null ? factory.createHolder(parent, inflater, viewType) : null;
    }

}

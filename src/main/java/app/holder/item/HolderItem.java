/*
 * Lets GenericAdapter ask each item for a layout id to use as its view type; the adapter passes
 * the item's position as the argument.
 */
package app.holder.item;

/**
 * An item a holder adapter shows: it names the layout of its view type.
 */
public interface HolderItem {

    int getLayoutId(int viewType);

}

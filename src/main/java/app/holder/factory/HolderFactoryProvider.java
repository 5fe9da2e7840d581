/*
 * Maps a layout id to the HolderFactory that builds its holders, for AbstractAdapterFactory.
 */
package app.holder.factory;

/**
 * Hands out the holder factory for a layout id; unknown ids give null.
 */
public interface HolderFactoryProvider {

    HolderFactory createFactory(int viewId);

}

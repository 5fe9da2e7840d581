package com.ellaren.control.callback;

/**
 * The interface Action listener.
 */
public interface ActionListener {
    /**
     * On settings item click.
     *
     * @param position the position of the clicked row
     */
    void onSettingsItemClick(int position);
}

package com.ellaren.control.callback;

/**
 * The interface Message click listener.
 */
public interface MessageClickListener {
    /**
     * On click.
     *
     * @param position the position
     */
    void onClick(int position);

    /**
     * On long click.
     *
     * @param position the position
     */
    void onLongClick(int position);
}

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
    void onMessageClick(int position);

    /**
     * On long click.
     *
     * @param position the position
     */
    void onMessageLongClick(int position);
}

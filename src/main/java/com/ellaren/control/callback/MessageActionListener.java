package com.ellaren.control.callback;

/**
 * Interface used to be callbacks on messages
 */
public interface MessageActionListener {
    /**
     * Execute logic on message
     * @param message the message itself
     * @param position the position of the message
     */
    void onItemClick(Object message, int position);

    /**
     * Notify that the message was long-pressed
     * @param message the message
     * @param position the position of it
     */
    void onItemLongClick(Object message, int position);
}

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
    void onActionDone(Object message, int position);

    /**
     * Notify that there was a failure on message action
     * @param message the message
     * @param position the position of it
     */
    void onActionFailed(Object message, int position);
}

package com.ellaren.control.callback;

/**
 * The interface Dispatch the result to any kind of interaction.
 */
public interface ResultListener {

    /**
     * On success.
     *
     * @param newName the new name
     */
    void onSuccess(String newName);

    /**
     * On error.
     *
     * @param message the message
     */
    void onError(Object message);
}

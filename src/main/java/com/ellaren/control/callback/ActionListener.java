package com.ellaren.control.callback;

/**
 * The interface Action listener.
 */
public interface ActionListener {
    /**
     * On action.
     *
     * @param action the action
     */
    void onAction(int action);
}

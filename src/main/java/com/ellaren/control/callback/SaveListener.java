package com.ellaren.control.callback;

import com.ellaren.model.User;

/**
 * The interface Save listener.
 */
public interface SaveListener {

    /**
     * On start.
     */
    void onStart();

    /**
     * On saved.
     *
     * @param user the user
     */
    void onSaved(User user);

    /**
     * On cancel.
     */
    void onCancel();

    /**
     * On finish.
     */
    void onFinish();
}

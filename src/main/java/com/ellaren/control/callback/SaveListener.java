package com.ellaren.control.callback;

import com.ellaren.model.User;

/**
 * The interface Save listener.
 */
public interface SaveListener {

    /**
     * On unauthorized.
     */
    void onUnauthorized();

    /**
     * On error.
     */
    void onError();

    /**
     * On not permitted.
     */
    void onNotPermitted();

    /**
     * On success.
     *
     * @param user the saved user
     */
    void onSuccess(User user);
}

/*
 * Contract between the sign-up fragments and the activity that hosts them.
 */
package com.ellaren.data.remote;

import com.ellaren.model.User;

import java.util.HashMap;

/**
 * The screen that registers a phone user: it creates the account from the sign-up form and shows
 * the outcome.
 */
public interface RegisterUserView {

    void onError(Object error);

    void onUserLoaded(User user);

    /**
     * SignUpFragment calls this with register set to true and a map of name, email, password and
     * phone.
     */
    void createAccount(HashMap<String, Object> data, boolean register);
}

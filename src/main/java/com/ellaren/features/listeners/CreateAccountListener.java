/*
 * Callbacks through which AccountCreator reports the outcome of creating or updating an account.
 */
package com.ellaren.features.listeners;

import com.ellaren.model.User;

/**
 * Outcomes of creating or updating an account.
 */
public interface CreateAccountListener {

    void onUnauthorized();

    void onRequestError();

    void onNoPermission();

    void onServerError();

    void onCreated(User user);

    void onPhoneAlreadyRegistered();
}

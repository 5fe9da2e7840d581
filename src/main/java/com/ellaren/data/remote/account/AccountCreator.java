/*
 * Turns the two account operations into CreateAccountListener calls. create runs ProfileSaveTask
 * with the whole form map, while update runs UserSettingsUpdater with three fields. Both map their
 * errors onto the same listener methods and report success through onCreated. A caller can
 * therefore handle a new account and an updated one the same way.
 */
package com.ellaren.data.remote.account;

import android.app.Activity;

import com.ellaren.app.tasks.UserSettingsUpdater;
import com.ellaren.auth.ProfileLoadCallback;
import com.ellaren.auth.ProfileSaveTask;
import com.ellaren.control.callback.SaveListener;
import com.ellaren.core.view.Utils;
import com.ellaren.features.listeners.CreateAccountListener;
import com.ellaren.model.User;

import java.util.HashMap;

/**
 * Creates a new account from the sign-up form, or updates the stored one, and reports the outcome.
 */
public class AccountCreator {

    private final Activity activity;
    private final CreateAccountListener listener;

    public AccountCreator(Activity activity, CreateAccountListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void create(HashMap<String, Object> data) {
        new ProfileSaveTask(activity, new ProfileLoadCallback() {
            @Override
            public void onError(Object error) {
                // The checks run in this order and the first match wins; an error that matches
                // none of them becomes a request error.
                if (Utils.isUnauthorized(error)) {
                    listener.onUnauthorized();
                } else if (Utils.isNotHasPermission(error)) {
                    listener.onNoPermission();
                } else if (Utils.isServerError(error)) {
                    listener.onServerError();
                } else if (Utils.isPhoneAlreadyRegister(error)) {
                    listener.onPhoneAlreadyRegistered();
                } else {
                    listener.onRequestError();
                }
            }

            @Override
            public void onSuccess(User user) {
                listener.onCreated(user);
            }
        }).execute(data);
    }

    /**
     * update never reports onServerError or onPhoneAlreadyRegistered, since its SaveListener has
     * no such outcomes.
     */
    public void update(HashMap<String, Object> data) {
        new UserSettingsUpdater(activity, new SaveListener() {
            @Override
            public void onUnauthorized() {
                listener.onUnauthorized();
            }

            @Override
            public void onError() {
                listener.onRequestError();
            }

            @Override
            public void onNotPermitted() {
                listener.onNoPermission();
            }

            @Override
            public void onSuccess(User user) {
                listener.onCreated(user);
            }
        }).updateProfile((String) data.get("name"), (String) data.get("email"), (String) data.get("nickname"));
    }
}

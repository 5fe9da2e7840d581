/*
 * Login result callbacks: the parsed User on success, or an error object.
 */
package com.ellaren.auth;

import com.ellaren.model.User;

public interface ProfileCallback {
    void onError(Object error);
    void onSuccess(User user);
}

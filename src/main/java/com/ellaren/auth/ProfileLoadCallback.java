/*
 * Profile save result callbacks: the stored User on success, or an error object.
 */
package com.ellaren.auth;

import com.ellaren.model.User;

public interface ProfileLoadCallback {
    void onError(Object error);
    void onSuccess(User user);
}

/*
 * Logout outcome: completion, carrying whether the stored user was removed, or failure.
 */
package com.ellaren.auth;

public interface LogoutListener {
    void onComplete(boolean success);
    void onFailure();
}

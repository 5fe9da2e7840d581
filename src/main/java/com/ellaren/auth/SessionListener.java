/*
 * Outcome callbacks for a session check: success, an unauthorized response, or any other error.
 */
package com.ellaren.auth;

public interface SessionListener {

    void onError(Object error);
    void onUnauthorized();

    void onSuccess();
}

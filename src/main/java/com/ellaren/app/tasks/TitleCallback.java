/*
 * Callback with four outcomes: success, unauthorized, no permission, error.
 */
package com.ellaren.app.tasks;

public interface TitleCallback {

    void onSuccess(Object arg);

    void onUnauthorized();

    void onNoPermission();

    void onError(Object object);
}

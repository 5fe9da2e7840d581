/*
 * Callback pair that reports an action either finished or failed with an error object.
 */
package com.ellaren.auth;

public interface ActionCallback {
    void onComplete();
    void onError(Object error);
}

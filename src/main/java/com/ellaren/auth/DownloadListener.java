/*
 * Callback pair reporting completion or failure with an error object.
 */
package com.ellaren.auth;

public interface DownloadListener {
    void onComplete();
    void onFailure(Object error);
}

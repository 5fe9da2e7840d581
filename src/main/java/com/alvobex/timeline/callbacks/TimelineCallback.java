/*
 * Status callbacks for an asynchronous request: pending, success, warning, error, done.
 */
package com.alvobex.timeline.callbacks;

public interface TimelineCallback {
    void onPending();

    void onError(String error);

    void onSuccess(String message);

    void onWarning(String warning);

    void onDone();
}

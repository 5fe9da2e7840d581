/*
 * Delivers a failed camera-list load to the listener held by a SessionCallback, choosing
 * onUnauthorized or onLoadFailed with the message that Utils extracts from the response.
 */
package com.ellaren.chat.service;

import com.ellaren.core.view.Utils;

class ErrorRunnable implements Runnable {
    final SessionCallback callback;
    final Object response;

    ErrorRunnable(final SessionCallback callback, final Object response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        if (Utils.isUnauthorized(response))
            callback.listener.onUnauthorized();
        else
            callback.listener.onLoadFailed(Utils.getMessageString(response));
    }
}

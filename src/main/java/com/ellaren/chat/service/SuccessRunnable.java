/*
 * Calls onCamerasLoaded on the SessionCallback's listener; SessionCallback posts it to the UI
 * thread after parsing.
 */
package com.ellaren.chat.service;

class SuccessRunnable implements Runnable {
    final SessionCallback callback;

    SuccessRunnable(final SessionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.listener.onCamerasLoaded();
    }
}

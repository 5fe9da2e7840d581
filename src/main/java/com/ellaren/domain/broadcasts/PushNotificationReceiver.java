/*
 * Forwards every broadcast intent it receives to the listener given to its constructor, and does
 * nothing when that listener is null; any filtering of intents depends on how the receiver is
 * registered.
 */
package com.ellaren.domain.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushNotificationReceiver extends BroadcastReceiver {
    private PushListener listener;

    public PushNotificationReceiver(PushListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null)
            listener.onPushReceived(intent);
    }

    public interface PushListener {
        void onPushReceived(Intent intent);
    }
}

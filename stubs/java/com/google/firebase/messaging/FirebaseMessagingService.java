// Stand-in for Firebase Cloud Messaging's service (not served; FCM is a hosted push service): the
// host hands a push over by starting the service with a MESSAGING_EVENT intent whose extras are the
// message, and a new token with a NEW_TOKEN intent carrying "token"; the first token of an app start
// (FirebaseInstanceId's) goes to onNewToken of the app's service declared for MESSAGING_EVENT.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Creates the app's own messaging service, as the host does for FCM, and hands it the token. */
    public static void deliverNewToken(Context context, String token) {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        try {
            FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(
                    context.getPackageManager().resolveService(event, 0).serviceInfo.name).newInstance();
            service.attachBaseContext(context);
            service.onCreate();
            service.onNewToken(token);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            // onMessageReceived runs on the main thread here, as onStartCommand does, while FCM
            // calls it on a background thread.
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        } else if (intent != null && "com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}

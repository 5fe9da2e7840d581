// Stand-in for Firebase Instance ID (not served; FCM is a hosted service): one locally made token per
// app start (its FirebaseApp), handed first to the app's messaging service, as FCM hands a new token.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final FirebaseApp app = FirebaseApp.getInstance();
    /**
     * A new random token is made for each instance, while Instance ID keeps its token across app
     * starts.
     */
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null || instance.app != FirebaseApp.getInstance()) {
            instance = new FirebaseInstanceId();
            FirebaseMessagingService.deliverNewToken(instance.app.getApplicationContext(), instance.token);
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }
}

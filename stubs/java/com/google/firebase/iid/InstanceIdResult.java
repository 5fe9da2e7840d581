// Stand-in for Firebase Instance ID's result (not served; FCM is a hosted service).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}

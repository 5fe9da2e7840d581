/*
 * Sends Firebase Analytics events tagged with the simple class name of the Activity the tracker
 * was built for. Each public log method builds a Bundle holding an "event" kind ("access", "tap"
 * or a caller-given name) and "Class", then hands it to sendEvent.
 */
package com.ellaren.util;

import android.app.Activity;
import android.os.Bundle;

import com.ellaren.core.view.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {

    private FirebaseAnalytics firebaseAnalytics;
    private Class activityClass;

    public AnalyticsTracker(Activity activity) {
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        activityClass = activity.getClass();
    }

    private void sendEvent(String event, Bundle bundle) {
        // An empty name, as judged by Utils.validateStringEmpty, or a missing Firebase instance
        // drops the event silently.
        if (Utils.validateStringEmpty(event) || (firebaseAnalytics == null)) {
            return;
        }

        // Names over 32 characters are cut to their first 31. A 40-character name is logged as its
        // first 31, while a 32-character name passes unchanged.
        if (event.length() > 32) {
            event = event.substring(0, 31);
        }
        firebaseAnalytics.logEvent(event, bundle);
    }

    public void logAccess(String event) {
        Bundle bundle = new Bundle();
        bundle.putString("event", "access");
        bundle.putString("Class", activityClass.getSimpleName());
        sendEvent(event, bundle);
    }

    public void logTap(String event) {
        Bundle bundle = new Bundle();
        bundle.putString("event", "tap");
        bundle.putString("Class", activityClass.getSimpleName());
        sendEvent(event, bundle);
    }

    public void logEvent(String event, String nameEvent) {
        Bundle bundle = new Bundle();
        bundle.putString("event", nameEvent);
        bundle.putString("Class", activityClass.getSimpleName());
        sendEvent(event, bundle);
    }
}

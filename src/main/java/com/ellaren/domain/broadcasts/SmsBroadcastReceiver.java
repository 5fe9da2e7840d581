/*
 * Passes the SMS retriever's broadcast on to the activity held since construction. Only a
 * broadcast that carries a consent intent starts anything.
 */
package com.ellaren.domain.broadcasts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.phone.SmsRetriever;

/**
 * Receives the SMS retriever's broadcast and opens the consent screen for the SMS; the consent
 * result comes back to the activity with request code 2.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

    private final Activity activity;

    public SmsBroadcastReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without a consent intent in its extras is ignored.
        Intent consentIntent = intent.getParcelableExtra(SmsRetriever.EXTRA_CONSENT_INTENT);
        if (consentIntent != null) {
            // The intent is started from the stored activity, not the receiver's context, so the
            // result comes back to that activity's onActivityResult.
            activity.startActivityForResult(consentIntent, 2);
        }
    }
}

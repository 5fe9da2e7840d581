/*
 * Runs on the UI thread after logout completes: it closes the activity's spinner, shows a
 * session-expired toast and sends the user to login with the callback's saved extras.
 */
package com.ellaren.ui.activity;

import android.widget.Toast;

import com.ellaren.grupoft.R;

class SessionExpiredTask implements Runnable {

    final LoginFlowCallback loginCallback;

    SessionExpiredTask(LoginFlowCallback loginFlowCallback) {
        loginCallback = loginFlowCallback;
    }

    @Override
    public void run() {
        loginCallback.activity.dismissLoadingDialog();
        Toast.makeText(loginCallback.activity, R.string.session_expired, Toast.LENGTH_LONG).show();
        loginCallback.activity.redirectToLogin(loginCallback.bundle);
    }
}

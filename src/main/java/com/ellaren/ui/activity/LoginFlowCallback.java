/*
 * Listener handed to the logout started by WhitelabelActivity.showLogin. On completion it posts a
 * SessionExpiredTask to the UI thread. On failure it clears the activity's login flag, closes the
 * spinner and shows an error toast.
 */
package com.ellaren.ui.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.ellaren.auth.LogoutListener;
import com.ellaren.grupoft.R;

class LoginFlowCallback implements LogoutListener {

    final Bundle bundle;
    final WhitelabelActivity activity;

    LoginFlowCallback(WhitelabelActivity activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public void onComplete(boolean hasUnauthorized) {
        // Go back to Login activity
        activity.runOnUiThread(new SessionExpiredTask(this));
    }

    @Override
    public void onFailure() {
        activity.loginInProgress = false;
        activity.dismissLoadingDialog();
        Toast.makeText(activity, R.string.error_title, Toast.LENGTH_LONG).show();
    }
}

/*
 * Runs on the UI thread through showErrorOnUiThread, then posts an ErrorFocusTask to the layout's
 * own queue.
 */
package com.ellaren.util;

import android.app.Activity;

import com.google.android.material.textfield.TextInputLayout;

final class ErrorSetter implements Runnable {
    final TextInputLayout textInputLayout;
    final Activity activity;
    final int errorResId;

    ErrorSetter(TextInputLayout textInputLayout, Activity activity, int errorResId) {
        this.textInputLayout = textInputLayout;
        this.activity = activity;
        this.errorResId = errorResId;
    }

    @Override
    public void run() {
        // A null layout ends the chain here, so no error is shown and no focus changes.
        if(textInputLayout == null) return;

        textInputLayout.post(new ErrorFocusTask(this));
    }
}

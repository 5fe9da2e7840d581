/*
 * Shows a field error and focuses it, as the last step of the chain that showErrorOnUiThread
 * starts through ErrorSetter.
 */
package com.ellaren.util;

class ErrorFocusTask implements Runnable {
    final ErrorSetter errorSetter;

    ErrorFocusTask(ErrorSetter setter) {
        this.errorSetter = setter;
    }

    @Override
    public void run() {
        // Resolves the string through the activity's resources here, when the task runs, so the
        // current configuration's text is used.
        errorSetter.textInputLayout
                .setError(errorSetter.activity
                        .getResources()
                        .getString(errorSetter.errorResId));
        errorSetter.textInputLayout.requestFocus();
    }
}

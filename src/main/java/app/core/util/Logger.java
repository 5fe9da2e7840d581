/*
 * Writes info and error messages to the platform log under the fixed tag "Database".
 */
package app.core.util;

import android.util.Log;

/**
 * Log of the database layer.
 */
public class Logger {

    private static final String TAG = "Database";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}

/*
 * Static wrappers over the platform log, one per level, each passing the tag and message through
 * unchanged.
 */
package camera.log.backend.core;

import android.util.Log;

/**
 * Log backend behind camera.util.Logger; writes to the platform log.
 */
public class LogBackend {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void printStackTrace(String tag, Throwable throwable, String msg) {
        // The throwable is Log.e's third argument, so its stack trace is logged after the message.
        Log.e(tag, msg, throwable);
    }
}

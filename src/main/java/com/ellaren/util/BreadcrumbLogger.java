/*
 * All methods are static and pass straight to android.util.Log under one shared tag. The many
 * entry points are aliases that only pick a level: breadcrumbs and log go to info, logOnly and
 * captureDebug to debug, captureWarning and logFailure to warn, the exception reports to error,
 * and captureFatal to wtf. The tag is static state, so calls made before setScopeFromContext use
 * the default and every call after it uses the package name.
 */
package com.ellaren.util;

import android.content.Context;
import android.util.Log;

/**
 * The app's log: breadcrumbs of what the user did and reports of caught exceptions, written to
 * android.util.Log under one tag, which setScopeFromContext/setUserContext set to the package.
 */
public final class BreadcrumbLogger {

    /**
     * Read on every call, so retagging affects every line logged afterwards, from anywhere in the
     * app.
     */
    private static String tag = "Ellaren";
    public static boolean verbose = false;

    private BreadcrumbLogger() {
    }

    public static void setScopeFromContext(Context context) {
        tag = context.getPackageName();
    }

    public static void setUserContext(Context context) {
        setScopeFromContext(context);
    }

    public static void addBreadcrumb(String message) {
        Log.i(tag, message);
    }

    public static void addBreadcrumbWithDetail(String category, String message) {
        // For example, category "net" and message "timeout" are logged as "net: timeout".
        Log.i(tag, category + ": " + message);
    }

    public static void breadcrumb(String message) {
        addBreadcrumb(message);
    }

    public static void leaveBreadcrumb(String message) {
        addBreadcrumb(message);
    }

    public static void log(String message) {
        addBreadcrumb(message);
    }

    public static void logOnly(String message) {
        Log.d(tag, message);
    }

    public static void debug(String category, String message) {
        addBreadcrumbWithDetail(category, message);
    }

    public static void logException(Throwable throwable) {
        // A throwable without a message is logged with the text "null", because String.valueOf
        // turns the null message into that text. The throwable itself must not be null, since its
        // getMessage is called.
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void recordException(Throwable throwable) {
        logException(throwable);
    }

    public static void logError(Throwable throwable) {
        logException(throwable);
    }

    public static void logExceptionWithMessage(Throwable throwable, String message) {
        Log.e(tag, message, throwable);
    }

    public static void logExceptionWithTag(Throwable throwable, String category) {
        // The category becomes the whole log message, while the tag stays the shared one.
        logExceptionWithMessage(throwable, category);
    }

    public static void recordTaggedException(Throwable throwable, String category) {
        logExceptionWithMessage(throwable, category);
    }

    public static void reportException(Throwable throwable, String message) {
        logExceptionWithMessage(throwable, message);
    }

    public static void captureDebug(String message, Throwable throwable) {
        Log.d(tag, message, throwable);
    }

    public static void captureInfo(String message, Throwable throwable) {
        Log.i(tag, message, throwable);
    }

    public static void captureWarning(String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    public static void logFailure(String message, Throwable throwable) {
        captureWarning(message, throwable);
    }

    public static void logError(String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void captureFatal(String message, Throwable throwable) {
        // Log.wtf marks a condition that should never happen, and depending on system settings it
        // can end the process.
        Log.wtf(tag, message, throwable);
    }
}

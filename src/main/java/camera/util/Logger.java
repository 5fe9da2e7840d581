package camera.util;

import camera.log.backend.core.LogBackend;

public class Logger {

    /**
     * Logs a verbose message.
     *
     * @param tag tag
     * @param msg message to log
     */
    public static void logVerbose(String tag, String msg) {
        // Verbose messages are written at debug level, so they share that level's filtering.
        LogBackend.debug(tag, msg);
    }

    /**
     * Logs a debug message.
     *
     * @param tag tag
     * @param msg message to log
     */
    public static void logDebug(String tag, String msg) {
        LogBackend.debug(tag, msg);
    }

    /**
     * Logs a warning message.
     *
     * @param tag tag
     * @param msg message to log
     */
    public static void logWarning(String tag, String msg) {
        LogBackend.warn(tag, msg);
    }

    /**
     * Logs an error message.
     *
     * @param tag tag
     * @param msg message to log
     */
    public static void logError(String tag, String msg) {
        LogBackend.error(tag, msg);
    }

    /**
     * Logs a fatal message, written at error level.
     *
     * @param tag tag
     * @param msg message to log
     */
    public static void logFatal(String tag, String msg) {
        LogBackend.error(tag, msg);
    }

    /**
     * Log the stack trace of a throwable.
     *
     * @param tag tag
     * @param t   throwable to log
     */
    public static void logStackTrace(String tag, Throwable t) {
        // The fixed third argument is passed to the backend with every stack trace.
        LogBackend.printStackTrace(tag, t, "printErrStackTrace");
    }

    /**
     * Informational messages go to the backend's info level.
     */
    public static void logInfo(String tag, String msg) {
        LogBackend.info(tag, msg);
    }
}

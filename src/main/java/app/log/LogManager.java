/*
 * Takes log parameters from callers and hands them to one low-priority background thread. Each
 * submit method checks its input in a fixed order: it returns on null parameters, logs them, and
 * returns unless uploading is enabled and a URL is set. Only then does it queue a task that calls
 * validateParams or validateParamsWith. The one-thread executor runs queued tasks one at a time,
 * in the order they were submitted. There is one instance, built on the first getInstance.
 */
package app.log;

import android.os.Process;
import android.text.TextUtils;

import app.log.params.BaseParams;
import app.sdk.SdkContext;
import camera.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogManager {
    private static LogManager instance;
    private ExecutorService executor;

    private String url;
    /**
     * Starts false, so by default submit does nothing after its verbose logging.
     */
    private boolean uploadEnabled = false;

    private LogManager() {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * When the parameters are not null it reads the SDK version from SdkContext, and it returns
     * null in either case.
     */
    private String validateParams(BaseParams baseParams) {
        if (baseParams != null) {
            SdkContext.getInstance().getVersion();
        }

        return null;
    }

    private String validateParamsWith(BaseParams baseParams, Object extra) {
        // One non-null argument is enough to read the version.
        if (baseParams != null || extra != null) {
            SdkContext.getInstance().getVersion();
        }

        return null;
    }

    public static LogManager getInstance() {
        if (instance == null) {
            instance = new LogManager();
        }

        return instance;
    }


    /**
     * The null check comes first so that the log line after it never receives null parameters.
     */
    public void submit(final BaseParams baseParams) {
        if (baseParams == null) {
            Logger.logVerbose("EZDcLogManager", "submit baseParams = null");
            return;
        }
        Logger.logVerbose("EZDcLogManager", "submit " + com.ezviz.stream.d_2.c(baseParams));
        Logger.logVerbose("EZDcLogManager", "isNeedUpLoadLog =" + this.uploadEnabled);
        // An empty or null URL stops the call here, after the upload flag has been checked.
        if (!this.uploadEnabled) {
            return;
        }
        if (TextUtils.isEmpty(this.url)) {
            Logger.logVerbose("EZDcLogManager", "EZLOG_URL is null");
            return;
        }
        Logger.logVerbose("EZDcLogManager", "EZLOG_URL =" + this.url);
        // The task captures baseParams, so the caller should not change those fields until the
        // task has run.
        this.executor.submit(new Runnable() {
            @Override
            public void run() {
                // The priority is set inside the task because it applies to the calling thread,
                // which here is the executor's thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);

                try {
                    validateParams(baseParams);
                } catch (Exception e) {
                    Logger.logStackTrace("EZDcLogManager", e.fillInStackTrace());
                }
            }
        });

    }

    /**
     * Works like submit, but the queued task also receives extra, and a null extra is allowed.
     */
    public void submitWithExtra(final BaseParams baseParams, final Object extra) {
        if (baseParams == null) {
            Logger.logVerbose("EZDcLogManager", "submit baseParams = null");
            return;
        }
        Logger.logVerbose("EZDcLogManager", "submit " + com.ezviz.stream.d_2.c(baseParams));
        Logger.logVerbose("EZDcLogManager", "isNeedUpLoadLog =" + this.uploadEnabled);
        if (!this.uploadEnabled) {
            return;
        }
        if (TextUtils.isEmpty(this.url)) {
            Logger.logVerbose("EZDcLogManager", "EZLOG_URL is null");
            return;
        }
        Logger.logVerbose("EZDcLogManager", "EZLOG_URL =" + this.url);
        this.executor.submit(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);

                try {
                    validateParamsWith(baseParams, extra);
                } catch (Exception e) {
                    Logger.logStackTrace("EZDcLogManager", e.fillInStackTrace());
                }
            }
        });
    }
}

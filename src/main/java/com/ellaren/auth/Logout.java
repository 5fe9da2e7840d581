/*
 * Logs the user out. The constructor reads the stored FCM token and, when both a user and a token
 * exist, asks the server to delete that device registration before clearing local state. Otherwise
 * it clears local state at once. clearSession wipes the Glide disk cache, notifications,
 * shortcuts, the stored user, cached cameras, items, videos, notifications and cookies, then
 * reports through LogoutListener. Errors other than an unauthorized response leave local data
 * intact and go to notifyFailure.
 */
package com.ellaren.auth;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.ellaren.app.tasks.CameraListTask;
import com.ellaren.database.ItemDao;
import com.ellaren.database.NotificationDao;
import com.ellaren.database.UserDao;
import com.ellaren.database.VideoDao;
import com.ellaren.core.view.Utils;
import com.ellaren.network.ControllerClient;
import com.ellaren.network.ApiRequest;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.ViewUtils;
import com.ellaren.utils.exceptions.SentryException;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

public class Logout {

    private String tag = "CallLogoutService";
    private LogoutListener listener;
    private Activity activity;
    private SharedPreferences prefs;
    private String token;
    private boolean keepNotifications;

    public Logout(Activity activity, boolean keepNotifications, LogoutListener listener) {
        BreadcrumbLogger.addBreadcrumbWithDetail(tag, "Start");
        this.activity = activity;
        this.listener = listener;
        this.keepNotifications = keepNotifications;

        // The token is read from the FCM_TOKEN preferences under key token and defaults to an
        // empty string; clearSession later tests that same value with isEmpty.
        prefs = activity.getApplicationContext().getSharedPreferences("FCM_TOKEN", Context.MODE_PRIVATE);
        token = prefs.getString("token", "");

        // When no user is stored, or the token fails Utils.validateStringEmpty, there is no device
        // registration to delete, so only local cleanup runs.
        if (UserDao.getUser(activity) == null || Utils.validateStringEmpty(token)) {
            clearSession();
            return;
        }

        String url = "https://app.example/api/mobile/users/devices/" + token;

        // The DELETE path ends in the token. Success and an unauthorized error both lead to
        // clearSession, so an already rejected session still has its local data removed.
        ControllerClient.send(activity, url, null, ApiRequest.HttpMethod.DELETE, new ControllerClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                clearSession();
            }

            @Override
            public void onError(Object error) {
                if (Utils.isUnauthorized(error)) {
                    clearSession();
                    return;
                }

                // Any other error keeps every local record and only informs the listener.
                notifyFailure();
            }

        });
    }

    public void notifyFailure() {
        // Nothing is reported if the activity is no longer active or no listener was given.
        if (!Utils.activityIsActive(activity)) return;

        final LogoutListener finalListener = listener;
        if (null == finalListener) return;

        // The listener is always invoked on the UI thread, whichever thread called notifyFailure.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                finalListener.onFailure();
            }
        });
    }

    public void clearSession() {
        // An inactive activity makes clearSession return at once, so no local data is removed and
        // the listener is never called.
        if (!Utils.activityIsActive(activity)) return;

        final LogoutListener finalListener = this.listener;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Glide's clearDiskCache must not run on the main thread, so it gets its own
                    // thread. The catch only covers failures to start that thread, not errors
                    // inside run.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            com.bumptech.glide.Glide.get(activity).clearDiskCache();
                        }
                    }).start();
                } catch (Exception e) {
                    BreadcrumbLogger.captureDebug("Error clear cache glide", new SentryException(e));
                }

                try {
                    // Clear shown notifications
                    if (!keepNotifications) {
                        NotificationManager notifManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (null != notifManager)
                            notifManager.cancelAll();
                    }

                } catch (Exception e) {
                    BreadcrumbLogger.captureDebug("Error to clear messages", e);
                }

                try {
                    ViewUtils.removeAllShortcuts(activity.getApplicationContext());
                } catch (Exception e) {}

                try {
                    // sent_to_server is reset to false only when the constructor found a non-empty
                    // token.
                    if (!token.isEmpty()) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("sent_to_server", false);
                        editor.apply();
                    }

                    // Sign-out is requested before the stored user is removed, and its result is
                    // not checked here.
                    ControllerClient.getSilently(activity, "https://app.example/auth/signout");

                    // success reflects only whether the user record was removed, and it is the
                    // value onComplete receives. The cleanup calls that follow do not change it.
                    boolean success = UserDao.removeUser(activity);

                    CameraListTask.resetCameras(activity);
                    ItemDao.clearItems(activity);
                    VideoDao.removeAllVideos(activity);
                    NotificationDao.removeAllNotifications(activity);

                    // PersistentCookieJar.clear empties both the in-memory cache and the
                    // SharedPrefsCookiePersistor, so cookies persisted by other jar instances are
                    // removed too.
                    PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(activity));
                    cookieJar.clear();

                    // An exception anywhere earlier in this block skips onComplete, so the
                    // listener hears nothing; the finish breadcrumb below is still logged.
                    if (finalListener != null)
                        finalListener.onComplete(success);

                } catch (Exception e) {
                    BreadcrumbLogger.logException(e);
                }

                BreadcrumbLogger.addBreadcrumbWithDetail(tag, "finish");
            }
        });
    }

}

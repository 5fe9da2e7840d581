/*
 * Application subclass that sets up the local database, the analytics singleton and the SDK
 * readiness flag on start, and closes the DAO layer on terminate. It also holds shared URL and
 * preference-key constants and a lazily built OkHttpClient with 30-second connect, read and write
 * timeouts. fetchFirebaseToken reads the stored token and a sent flag from the FCM_TOKEN
 * preferences and asks Firebase for the instance ID. When a user is stored, it passes the token to
 * registerTokenWithServer, which sets the sent flag on success, so later non-refresh calls skip
 * the fetch.
 */
package com.ellaren;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.core.util.DaoFactory;
import app.device.cloud.DeviceApi;
import app.sdk.GlobalSDK;
import app.sdk.SdkContext;

import com.ellaren.core.view.Utils;
import com.ellaren.database.UserDao;
import com.ellaren.model.registry.EntityRegistry;
import com.ellaren.domain.service.DeviceService;
import com.ellaren.grupoft.R;
import com.ellaren.network.ControllerClient.ResponseCallback;
import com.ellaren.util.BreadcrumbLogger;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class EllarenApplication extends androidx.multidex.MultiDexApplication {

    public static String groupTitleKey = "GROUP_TITLE";
    public static String groupLastMessageKey = "GROUP_LAST_MESSAGE";
    public static String groupLastTimeStampKey = "GROUP_LAST_TIME_STAMP";
    public static String groupMessageCountKey = "GROUP_MESSAGE_COUNT";

    public static final boolean IS_DEBUG = false;
    public static String playStoreMarketUrl = "market://details?id=com.example.portal";
    public static String playStoreWebUrl = "https://play.google.com/store/apps/details?id=com.example.portal";
    public static String useTermsUrl = "https://portal.example/api/mobile/useTerms";
    public static String acceptTermsUrl = "https://portal.example/api/mobile/users/acceptTerms";
    public static String generateEmailConfirmationUrl = "https://portal.example/api/user/generate-email-confirmation";
    public static String confirmEmailUrl = "https://portal.example/auth/confirm-email";

    public static String sendScoreUrl = "https://portal.example/api/mobile/survey/sendScoreThroughMobile";

    /**
     * volatile so the unlocked null check in getHttpClient sees a client assigned by another
     * thread.
     */
    private static volatile OkHttpClient httpClient;

    public static void initDatabase() {
        try {
            // A failure is only logged as a warning, so startup continues; checkDatabaseAccess
            // runs this again whenever DaoFactory reports no registered classes.
            DaoFactory.init("ellaren_database", 10, new EntityRegistry().getEntityClasses());
        } catch (Exception exception) {
            BreadcrumbLogger.captureWarning("Not initialized ormlite", exception);
        }
    }

    private void initAnalytics() {
        // The write key comes from a string resource, and the built client becomes the
        // library-wide singleton; this method is called only from onCreate.
        com.segment.analytics.Analytics analytics = new com.segment.analytics.Analytics.Builder(getApplicationContext(), getResources().getString(R.string.analytics_write_key)).build();
        com.segment.analytics.Analytics.setSingletonInstance(analytics);
    }

    /**
     * Runs the database setup when initDatabase has not run yet.
     */
    public static void checkDatabaseAccess() {
        if (DaoFactory.getClasses().isEmpty()) initDatabase();
    }

    public static OkHttpClient getHttpClient() {
        // The first check skips locking once the client exists; the second, under the lock, stops
        // two threads that both saw null from each creating a client.
        if (httpClient == null) {
            synchronized (OkHttpClient.class) {
                if (httpClient == null) {
                    httpClient = new OkHttpClient();
                    httpClient.setConnectTimeout(30, TimeUnit.SECONDS);
                    httpClient.setReadTimeout(30, TimeUnit.SECONDS);
                    httpClient.setWriteTimeout(30, TimeUnit.SECONDS);
                }
            }
        }

        return httpClient;
    }


    /**
     * Sends the token through DeviceService. On success it sets sent_to_server in the FCM_TOKEN
     * preferences and forwards the response; on error it leaves the flag unchanged and reports
     * onError(null). callback may be null.
     */
    private static void registerTokenWithServer(
            Context context, String refreshedToken, ResponseCallback callback
    ) throws JSONException {
        DeviceService.registerDevice(
                context, refreshedToken,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object responseData) {
                        JsonNode responseObject = (JsonNode) responseData;
                        SharedPreferences pref;
                        SharedPreferences.Editor edit;

                        pref = context.getSharedPreferences("FCM_TOKEN", Context.MODE_PRIVATE);
                        edit = pref.edit();
                        edit.putBoolean("sent_to_server", true);
                        edit.apply();

                        BreadcrumbLogger.addBreadcrumb("EllarenApplication success send token");

                        if (callback != null) {
                            callback.onSuccess(responseObject);
                        }
                    }

                    @Override
                    public void onError(Object responseData) {
                        BreadcrumbLogger.addBreadcrumb("EllarenApplication Error to register in fireBase");

                        if (callback != null) {
                            callback.onError(null);
                        }
                    }
                });
    }

    public static void fetchFirebaseToken(final Activity activity, boolean isRefresh, final ResponseCallback callback) {
        BreadcrumbLogger.addBreadcrumbWithDetail("EllarenApplication", "getFireBaseToken");

        try {
            final SharedPreferences spref;

            spref = activity.getSharedPreferences("FCM_TOKEN", Context.MODE_PRIVATE);

            BreadcrumbLogger.logOnly(spref.getString("token", ""));

            // When the token was already sent and isRefresh is false, the rest is skipped and
            // callback is never invoked.
            if (!spref.getBoolean("sent_to_server", false) || isRefresh) {
                final String oldToken = spref.getString("token", "");

                try {
                    FirebaseApp app = FirebaseApp.getInstance();
                    // Any exception from this check is ignored, and the token request below runs
                    // regardless.
                    if (app == null) {
                        BreadcrumbLogger.addBreadcrumbWithDetail("EllarenApplication", "firebaseapp instance null");
                        FirebaseApp.initializeApp(activity);
                    }
                } catch (Exception ex) {
                }

                // Both listeners are bound to activity, so the Task API drops them when the
                // activity stops, and the callback may then never run.
                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(activity, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        try {
                            if (instanceIdResult == null) {
                                if (callback != null) {
                                    callback.onError(null);
                                }
                                return;
                            }

                            String newToken = instanceIdResult.getToken();
                            boolean isNull = Utils.validateStringEmpty(newToken);
                            boolean isOldNull = Utils.validateStringEmpty(oldToken);

                            // Outcomes of the two flags: if both are set, the result is onError.
                            // If only isNull is set, the stored token replaces the new one, so
                            // with a stored token abc, abc is sent. Registration then happens only
                            // when a user is stored, and its callback reports the result; with no
                            // user, the result is onError.
                            if (isOldNull && isNull) {
                                if (callback == null)
                                    return;
                            } else {
                                if (isNull) newToken = oldToken;

                                if (UserDao.getUser(activity) != null) {
                                    registerTokenWithServer(activity, newToken, callback);
                                    return;
                                }

                                if (callback == null)
                                    return;
                            }

                            // Reached only with a non-null callback, when both tokens were flagged
                            // empty or no user is stored.
                            callback.onError(null);

                        } catch (Exception ex) {
                            if (callback != null) {
                                callback.onError(null);
                            }
                        }
                    }
                }).addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null) {
                            callback.onError(null);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            // Catches synchronous failures, such as reading preferences or obtaining
            // FirebaseInstanceId; failures inside the listeners are handled there.
            if (callback != null) {
                callback.onError(null);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The database is initialized before analytics and the SDK; SdkContext.application is
        // assigned before checkReady runs, and its result is stored in DeviceApi.initialized.
        initDatabase();
        initAnalytics();
        // The SDK of the Intelbras cameras
        SdkContext.application = this;
        DeviceApi.initialized = GlobalSDK.getInstance().checkReady();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        try {
            // Android calls onTerminate only in emulated process environments, so on devices the
            // DAO layer is not closed here; close failures are logged as fatal and not rethrown.
            DaoFactory.close();
        } catch (Exception exception) {
            BreadcrumbLogger.captureFatal("Error close dao", exception);
        }
    }
}

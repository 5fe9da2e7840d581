/*
 * Decides whether a newer build is published by fetching remote config values, comparing the
 * advertised version code with this build's, and reporting the outcome. checkForUpdate drives the
 * work: its completion callback parses the code with parseVersionCode, records the result through
 * saveHasUpdate, and then calls exactly one listener method. openStore is separate and opens the
 * store listing, trying the app link before the web link.
 */
package com.ellaren.app.tasks;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ellaren.EllarenApplication;
import com.ellaren.control.callback.UpdateCallback;
import com.ellaren.util.BreadcrumbLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class AppUpdateChecker {

    public static String PREFS_NAME = "android_update";
    public static String KEY_HAS_UPDATE = "has_update_android";

    /**
     * The flag is written to private preferences with apply, which writes in the background. Any
     * exception is swallowed, so a storage failure never reaches the caller.
     */
    private void saveHasUpdate(Context context, boolean value) {
        try {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(KEY_HAS_UPDATE, value);
            editor.apply();
        } catch (Exception e) { }
    }

    public void checkForUpdate(final Context context, final UpdateCallback listener) {
        try {
            BreadcrumbLogger.addBreadcrumb("Verifying if has update");
            final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
            configSettings.setDeveloperModeEnabled(false);
            remoteConfig.setConfigSettings(configSettings.build());
            // Task completion listeners run on failure as well as success, so activation and the
            // reads below happen either way.
            remoteConfig.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            remoteConfig.activateFetched();
                            boolean jsonVersionRequired = remoteConfig.getBoolean("android_update_required");
                            String jsonVersionCode = remoteConfig.getString("android_version_code");
                            // Example: a code of "181" parses to 181, which exceeds 180, so
                            // hasUpdate becomes true. A non-numeric code throws, is logged, and
                            // leaves hasUpdate false, which ends in onNoUpdate.
                            boolean hasUpdate = false;
                            try {
                                int newCode = parseVersionCode(jsonVersionCode);
                                // 180 is the version code of this build
                                if (180 < newCode) hasUpdate = true;
                            } catch (Exception e) {
                                BreadcrumbLogger.logExceptionWithMessage(e, "getNewVersion");
                            }
                            saveHasUpdate(context, hasUpdate);
                            // The required flag only matters once a newer code was found;
                            // otherwise onNoUpdate is called whatever that flag says.
                            if (hasUpdate) {
                                if (jsonVersionRequired) {
                                    listener.onUpdateRequired();
                                } else {
                                    listener.onUpdateAvailable();
                                }
                            } else {
                                listener.onNoUpdate();
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            // The completion listener already saves the flag and reports the
                            // result from the values held, so only the failure is logged here.
                            BreadcrumbLogger.logException(exception);
                        }
                    });
        } catch (Exception e) {
            // Only failures in the synchronous setup reach this block, and the listener still gets
            // an answer.
            BreadcrumbLogger.logException(e);
            listener.onNoUpdate();
        }
    }

    /**
     * Any parse failure, such as non-numeric text or a value outside the int range, is wrapped in
     * a checked Exception that the caller must handle.
     */
    public int parseVersionCode(String jsonVersionCode) throws Exception {
        int newCode;
        try {
            newCode = Integer.parseInt(jsonVersionCode);
        } catch (Exception e) {
            throw new Exception(e);
        }
        return newCode;
    }

    public void openStore(final Activity activity) {
        try {
            // The breadcrumb is logged only if the activity started. When no app handles the
            // market link, ActivityNotFoundException moves on to the web link.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(EllarenApplication.playStoreMarketUrl)));
            BreadcrumbLogger.addBreadcrumb("open store from app");
        } catch (ActivityNotFoundException anfe) {
            // No store app installed, fall back to the web page
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(EllarenApplication.playStoreWebUrl)));
            BreadcrumbLogger.addBreadcrumb("open store from http");
        }
    }


}

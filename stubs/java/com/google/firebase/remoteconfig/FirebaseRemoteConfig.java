// Stand-in for Firebase Remote Config (not served; a hosted service): a fetch that brings no values, so every key reads the default set with setDefaults ("" or false without one).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private Map<String, Object> defaults = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /**
     * Ignores the settings, unlike Remote Config.
     */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    public void setDefaults(Map<String, Object> defaults) {
        this.defaults = new HashMap<>(defaults);
    }

    public Task<Void> fetch() {
        return Tasks.forResult(null);
    }

    public boolean activateFetched() {
        return false;
    }

    public boolean getBoolean(String key) {
        // Only "true", in any case, reads as true here, while Remote Config also accepts "1",
        // "yes" and "on".
        return Boolean.parseBoolean(getString(key));
    }

    public String getString(String key) {
        return defaults.containsKey(key) ? String.valueOf(defaults.get(key)) : "";
    }
}

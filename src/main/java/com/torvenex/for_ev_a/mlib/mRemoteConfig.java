/*
 * Loads app links, version thresholds and a changelist from Firebase Remote Config into public
 * fields of a singleton. Read registers local defaults, fetches and activates the remote values,
 * then copies them into the fields and runs onAfterRead. Until the first successful fetch
 * completes the fields keep their Java defaults (null or 0). A failed fetch only logs a line, and
 * onAfterRead is not run.
 */
package com.torvenex.for_ev_a.mlib;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

public class mRemoteConfig {

    private static mRemoteConfig instance;

    public static mRemoteConfig getInstance() {
        if (instance == null) {
            instance = new mRemoteConfig();
        }
        return instance;
    }

    public String app_site; // url
    public String app_download_stable; // url
    public String app_download_night; // url
    public long night_app_version;
    public long recomended_app_version;
    public long minimum_app_version;
    public String app_changelist;

    /**
     * The version entries are the strings "0", which getLong parses to 0 whenever the server
     * supplies no value.
     */
    final Map<String, Object> defaultsconfig = new HashMap<>();

    public mRemoteConfig() {
        defaultsconfig.put("app_site", "https://app.example");
        defaultsconfig.put("app_download_stable", "https://app.example/app-release.apk");
        defaultsconfig.put("app_download_night", "https://app.example/app-night.apk");
        defaultsconfig.put("night_app_version", "0");
        defaultsconfig.put("recomended_app_version", "0");
        defaultsconfig.put("minimum_app_version", "0");
        defaultsconfig.put("app_changelist", "");
    }

    /**
     * Every field is assigned before onAfterRead runs. An exception while reading the values or
     * inside onAfterRead goes to AlertET.
     */
    public void Read(Runnable onAfterRead) {
        readFirebaseRemoteConfig(defaultsconfig, c -> {
            try {
                app_site = c.getString("app_site");
                app_download_stable = c.getString("app_download_stable");
                app_download_night = c.getString("app_download_night");
                night_app_version = c.getLong("night_app_version");
                recomended_app_version = c.getLong("recomended_app_version");
                minimum_app_version = c.getLong("minimum_app_version");
                app_changelist = c.getString("app_changelist");
                if (onAfterRead != null) {
                    onAfterRead.run();
                }
            } catch (Exception e) {
                mCommon.AlertET(null, e, "");
            }
        });
    }

    public interface readFirebaseRemoteConfig_Callable {
        void callback(FirebaseRemoteConfig c);
    }

    private static void readFirebaseRemoteConfig(Map<String, Object> defaultsconfig, readFirebaseRemoteConfig_Callable callback) {
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // A fetched config is reused for one hour before the server is asked again, and a fetch
        // waits at most 3 seconds.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60 * 60)
                .setFetchTimeoutInSeconds(3)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(defaultsconfig);
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener((Task<Boolean> task) -> {
            // The callback runs only on success, so a failed fetch leaves the fields as they were.
            if (task.isSuccessful()) {
                callback.callback(mFirebaseRemoteConfig);
            } else {
                mCommon.Log("readFirebaseRemoteConfig", task.getException() == null ? "" : task.getException().toString());
            }
        });
    }
}

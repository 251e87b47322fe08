// Stand-in for Firebase Remote Config (no config server here): keeps the app's defaults, the getters read them, a fetch finds no
// server values unless a test's own call (TestRemoteConfig) gave some; the fetch then activates them over the defaults.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private volatile Map<String, String> values = new HashMap<>();
    /** What the next fetch finds on the server: set only by TestRemoteConfig. */
    static volatile Map<String, String> server = new HashMap<>();
    private volatile Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig() {}

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Nothing is fetched here, so the settings change nothing. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Replaces the defaults; each value is kept as its text. */
    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, Object> e : defaults.entrySet()) {
            Object v = e.getValue();
            map.put(e.getKey(), v instanceof byte[] ? new String((byte[]) v) : String.valueOf(v));
        }
        values = map;
        return Tasks.forResult(null);
    }

    /** Completes with whether server values were found and activated. */
    public Task<Boolean> fetchAndActivate() {
        active = new HashMap<>(server);
        return Tasks.forResult(!active.isEmpty());
    }

    public String getString(String key) {
        String v = active.containsKey(key) ? active.get(key) : values.get(key);
        return v == null ? "" : v;
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key));
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        Map<String, String> merged = new HashMap<>(values);
        merged.putAll(active);
        for (Map.Entry<String, String> e : merged.entrySet()) {
            all.put(e.getKey(), e::getValue);
        }
        return all;
    }
}

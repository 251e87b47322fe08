// Test hook of the Remote Config stand-in: only a test's own call puts values on the "server" that the app's next fetch activates.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public final class TestRemoteConfig {
    private TestRemoteConfig() {}

    /** The values the next fetch finds; an empty map leaves the app on its defaults again. */
    public static void setServerValues(Map<String, String> values) {
        FirebaseRemoteConfig.server = new HashMap<>(values);
    }
}

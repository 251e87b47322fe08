// Stand-in for Firebase Messaging's RemoteMessage: a push message and its data.
package com.google.firebase.messaging;

import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            String v = bundle.getString(key);
            // Every string extra is kept; the library leaves out its reserved keys.
            if (v != null) data.put(key, v);
        }
        return data;
    }
}

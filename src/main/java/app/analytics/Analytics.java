package app.analytics;

import android.util.Log;

import java.util.Map;

/**
 * The controller's analytics: each event, with its data, goes to the log.
 */
public final class Analytics {
    public static final String TAG = "Analytics";

    public static void track(String event) {
        Log.i(TAG, event);
    }

    public static void report(String event, Map data) {
        Log.i(TAG, event + " " + data);
    }
}

// Stand-in for Braze's AppboyLogger: writes to Android's log.
package com.appboy.support;

import android.util.Log;

public final class AppboyLogger {
    private AppboyLogger() {}

    /**
     * Logs at every level, where Braze's AppboyLogger drops messages below its set log level.
     */
    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}

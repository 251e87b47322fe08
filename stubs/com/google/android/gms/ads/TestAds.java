// Stand-in test hook for the AdMob stand-in: ads get no fill unless a test's own call turns fill on.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class TestAds {
    private static volatile boolean fill;

    private TestAds() {}

    public static void setFill(boolean on) {
        fill = on;
    }

    /** The stand-in ads' load: answers on the main thread, filled (a response) or a no-fill error. */
    public static void load(Loaded loaded) {
        new Handler(Looper.getMainLooper()).post(() -> loaded.done(fill ? new ResponseInfo() : null,
            fill ? null : new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads")));
    }

    public interface Loaded {
        void done(ResponseInfo filled, LoadAdError error);
    }
}

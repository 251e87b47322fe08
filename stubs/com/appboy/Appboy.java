// Stand-in for Braze's Appboy: there is no Braze server here; events go nowhere, the user keeps its attributes.
package com.appboy;

import android.content.Context;

public final class Appboy {
    private static Appboy instance;
    private final AppboyUser user = new AppboyUser();

    private Appboy() {}

    public static synchronized Appboy getInstance(Context context) {
        if (instance == null) instance = new Appboy();
        return instance;
    }

    public void logCustomEvent(String name, com.appboy.models.outgoing.AppboyProperties properties) {}

    public AppboyUser getCurrentUser() {
        return user;
    }
}

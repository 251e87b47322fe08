// Stand-in for Braze's Appboy: there is no Braze server here; events stay in a local list, the user keeps its attributes.
package com.appboy;

import android.content.Context;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Appboy {
    private static Appboy instance;
    private final AppboyUser user = new AppboyUser();
    /** The names of the custom events logged, oldest first. */
    public final List<String> events = new CopyOnWriteArrayList<>();

    private Appboy() {}

    public static synchronized Appboy getInstance(Context context) {
        if (instance == null) instance = new Appboy();
        return instance;
    }

    public void logCustomEvent(String name, com.appboy.models.outgoing.AppboyProperties properties) {
        events.add(name);
    }

    public AppboyUser getCurrentUser() {
        return user;
    }
}

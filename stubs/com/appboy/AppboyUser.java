// Stand-in for Braze's AppboyUser: keeps the custom attributes set on the user.
package com.appboy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppboyUser {
    public final Map<String, String> attributes = new ConcurrentHashMap<>();

    AppboyUser() {}

    public boolean setCustomUserAttribute(String key, String value) {
        attributes.put(key, value);
        return true;
    }
}

// Stand-in for Intercom (no Intercom server here): the client keeps its user's custom attributes; events go nowhere.
package io.intercom.android.sdk;

import android.app.Application;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Intercom {
    private static final Intercom CLIENT = new Intercom();
    private final Map<String, Object> attributes = new ConcurrentHashMap<>();

    private Intercom() {}

    public static void initialize(Application application, String apiKey, String appId) {}

    public static Intercom client() {
        return CLIENT;
    }

    public void registerUnidentifiedUser() {
        attributes.clear();
    }

    public void logEvent(String name, Map<String, ?> metaData) {}

    public void updateUser(UserAttributes userAttributes) {
        attributes.putAll(userAttributes.custom);
    }
}

// Stand-in for Intercom's UserAttributes: custom attributes to set on the user.
package io.intercom.android.sdk;

import java.util.HashMap;
import java.util.Map;

public final class UserAttributes {
    final Map<String, Object> custom = new HashMap<>();

    public static final class Builder {
        private final UserAttributes attributes = new UserAttributes();

        public Builder withCustomAttribute(String key, Object value) {
            // Stores any value type unchecked, unlike Intercom, which validates custom attribute
            // types.
            attributes.custom.put(key, value);
            return this;
        }

        public UserAttributes build() {
            return attributes;
        }
    }
}

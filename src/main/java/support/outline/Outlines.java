package support.outline;

import app.utils.StringUtils;

import java.util.Map;

public final class Outlines {
    /**
     * Puts the encoded value under the key.
     */
    public static void putValue(String value, Map map, String key) {
        map.put(key, StringUtils.encode(value));
    }
}

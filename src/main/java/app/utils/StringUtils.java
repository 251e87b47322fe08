package app.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class StringUtils {
    /**
     * Where the controller file is downloaded from: the system property bridge.controller.url, by default empty
     * (no download).
     */
    public static final String DEFAULT_STRING = System.getProperty("bridge.controller.url", "");

    /**
     * URL-encodes a value (UTF-8) for a message or an analytics field; null gives "".
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

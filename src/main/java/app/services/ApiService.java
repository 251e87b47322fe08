package app.services;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the messaging token that the controller page sets (updateToken) and reads back (getToken), in the app's
 * preferences.
 */
public class ApiService {
    public static final String PREFS = "bridge_token";
    public static final String TOKEN_INFO = "tokenInfo";

    public final SharedPreferences prefs;

    public ApiService(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Stores the token info; null is refused.
     */
    public void updateToken(JSONObject tokenInfo) {
        if (tokenInfo == null) {
            throw new IllegalArgumentException("no token info");
        }
        prefs.edit().putString(TOKEN_INFO, tokenInfo.toString()).apply();
    }

    /**
     * The stored token info as a new object, or null when none was stored.
     */
    public JSONObject getTokenInfo(Context context) throws JSONException {
        String tokenInfo = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(TOKEN_INFO, null);
        return tokenInfo == null ? null : new JSONObject(tokenInfo);
    }
}

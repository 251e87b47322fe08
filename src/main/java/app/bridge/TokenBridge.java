package app.bridge;

import android.webkit.JavascriptInterface;

/**
 * Exposed to page script. It hands out the HashHelper token at most once per instance.
 */
public class TokenBridge {
    public HashHelper tokenHolder;
    public boolean tokenRequested = false;

    public TokenBridge(HashHelper hashHelper) {
        tokenHolder = hashHelper;
    }

    // The token is handed out only on the first request.
    @JavascriptInterface
    public String getTokenForMessaging() {
        // Every call after the first returns an empty string, never the token.
        if (tokenRequested) {
            return "";
        } else {
            tokenRequested = true;
            return tokenHolder.token;
        }
    }
}

package app.bridge;

import app.utils.StringUtils;

import java.lang.reflect.Method;
import java.security.AccessControlException;

import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge between the JavaScript inside the web content and
 * the Android native code.
 */
public final class JsBridge {
    public final DelegateHolder holder;
    public final HashHelper validator;

    public JsBridge(DelegateHolder holder, HashHelper validator) {
        this.holder = holder;
        this.validator = validator;
    }

    /**
     * Called if the incoming message did not pass the authorization test.
     */
    public final void reportUnauthorized(final String functionName, final String params, final String hash) {
        // A failed put is only logged, so a message missing some fields may still be sent.
        final JSONObject msg = new JSONObject();

        try {
            msg.put("functionName", StringUtils.encode(functionName));
            msg.put("params", StringUtils.encode(params));
            msg.put("hash", StringUtils.encode(hash));
        } catch (final JSONException e) {
            e.printStackTrace();
        }

        final String message = msg.toString();
        // Read once into a local so the null check and the call use the same reference.
        MobileController.JsCallbacks callbacks = holder.jsCallbacks;
        if (callbacks != null) {
            callbacks.sendUnauthorizedMessage(message);
        }
    }

    public final void invokeJsMethod(final String functionName, final String params) throws Exception {
        // Use the reflective API to get the method from the function name
        // that we receive from the web content, and call it with one argument:
        // the string with the function parameters.
        synchronized (holder) {
            // Runs under the holder lock; with no callbacks set, the message is dropped without
            // error.
            if (holder.jsCallbacks != null) {
                // Throws NoSuchMethodException when no method of that name takes a single String;
                // messageHandler catches and logs it.
                Method method = MobileController.JsCallbacks.class.getDeclaredMethod(functionName, String.class);
                // Only methods exposed to JavaScript may be called
                if (!method.isAnnotationPresent(JavascriptInterface.class)) {
                    throw new AccessControlException("Trying to access a private function: " + functionName);
                }
                method.invoke(holder.jsCallbacks, params);
            }
        }
    }

    /**
     * Message Handler for Javascript events, receives three arguments:
     * 1. The name of the event
     * 2. The parameters associated to the event (as a String of JSON data)
     * 3. The hash of the previous two params combined with the validator's
     * token, to confirm that the message originated from a trusted party
     */
    @JavascriptInterface
    public void messageHandler(final String functionName, final String params, final String hash) {
        try {
            // If the hash is valid, call the method. If not, then report it.
            boolean isValidHash;
            try {
                // The expected hash covers name, params and token joined in that order, compared
                // ignoring case. A null hash or any hashing error counts as invalid and is
                // reported instead of invoked.
                isValidHash = hash.equalsIgnoreCase(validator.hash(functionName + params + validator.token));
            } catch (Exception e) {
                e.printStackTrace();
                isValidHash = false;
            }
            if (isValidHash) {
                invokeJsMethod(functionName, params);
            } else {
                reportUnauthorized(functionName, params, hash);
            }
        } catch (Exception e) {
            // Nothing is returned to JavaScript; reflection and callback errors are only logged
            // here.
            e.printStackTrace();
            e.getMessage();
        }
    }
}

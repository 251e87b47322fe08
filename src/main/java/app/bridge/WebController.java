/*
 * Declares the commands Controller issues toward the page. MobileController turns each one into a
 * controller.receive call, and FailedState only logs it. In MobileController, a command that
 * carries an ApiCallback or ProductApiCallback stores that callback for later lookups, while
 * listener arguments are accepted but never called by either class.
 */
package app.bridge;

import app.listeners.ProductListener;
import app.listeners.ad.AdListener;
import app.listeners.product.ApiCallback;
import app.listeners.product.ProductApiCallback;
import app.model.DemandSource;

import org.json.JSONObject;

import java.util.Map;

/**
 * What Controller runs commands on: the MobileController, or a FailedState once the controller failed.
 */
public interface WebController {
    /**
     * MobileController's destroy runs on the main thread and does nothing after the first call;
     * FailedState's does nothing at all.
     */
    void destroy();

    void notifyReady();

    /**
     * In MobileController, commandName becomes the receive name and command travels in the JSON
     * under "command".
     */
    void execute(String commandName, String command, DemandSource unit, ApiCallback callback);

    void load(DemandSource unit, Map data, ApiCallback callback);

    void sendMap(Map map);

    void notifyAd(String adUnit, String requestId, ProductListener listener);

    void reportProduct(DemandSource unit, Map data, ApiCallback callback);

    void loadAd(String adUnit, String requestId, DemandSource unit, AdListener listener);

    void sendProductCommand(String adName, String command, Map params, ProductListener listener);

    void sendJson(JSONObject json);

    void executeAction(String adName, String action, DemandSource unit, ProductApiCallback callback);

    void loadFail(String adName, ApiCallback callback);

    void jsonConnection(JSONObject json, ProductApiCallback callback);

    void jsonCallback(JSONObject json, ApiCallback callback);

    void sendJsonEvent(JSONObject json, AdListener listener);
}

/*
 * Implements every WebController command as a warning in the log under the controller's tag,
 * naming the command and the current reason. Callers can keep issuing commands after a failure
 * without checking state. No callback or listener passed in is ever called, so callers get no
 * answer at all. destroy does nothing because there is no page or view to release.
 */
package app.bridge;

import android.util.Log;

import app.listeners.ProductListener;
import app.listeners.ad.AdListener;
import app.listeners.product.ApiCallback;
import app.listeners.product.ProductApiCallback;
import app.model.DemandSource;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stands in for the web controller after a failure: no page runs, so each command is only logged with the reason.
 */
public class FailedState implements WebController {
    public final Controller controller;
    /**
     * Set by whoever installs this state; until it is set, the log line shows "null" as the
     * reason.
     */
    public String reason;

    public FailedState(Controller controller) {
        this.controller = controller;
    }

    public void refuse(String command) {
        Log.w(controller.tag, command + " not run, the controller failed: " + reason);
    }

    public void destroy() {}

    public void notifyReady() { refuse("notifyReady"); }

    public void execute(String commandName, String command, DemandSource unit, ApiCallback callback) { refuse(commandName); }

    public void load(DemandSource unit, Map data, ApiCallback callback) { refuse("load"); }

    public void sendMap(Map map) { refuse("sendMap"); }

    public void notifyAd(String adUnit, String requestId, ProductListener listener) { refuse("notifyAd"); }

    public void reportProduct(DemandSource unit, Map data, ApiCallback callback) { refuse("reportProduct"); }

    public void loadAd(String adUnit, String requestId, DemandSource unit, AdListener listener) { refuse("loadAd"); }

    /**
     * Logs the page command's own name rather than "sendProductCommand", as execute and
     * executeAction do, so the log shows which page call was dropped.
     */
    public void sendProductCommand(String adName, String command, Map params, ProductListener listener) { refuse(command); }

    public void sendJson(JSONObject json) { refuse("sendJson"); }

    public void executeAction(String adName, String action, DemandSource unit, ProductApiCallback callback) { refuse(action); }

    public void loadFail(String adName, ApiCallback callback) { refuse("loadFail"); }

    public void jsonConnection(JSONObject json, ProductApiCallback callback) { refuse("jsonConnection"); }

    public void jsonCallback(JSONObject json, ApiCallback callback) { refuse("jsonCallback"); }

    public void sendJsonEvent(JSONObject json, AdListener listener) { refuse("sendJsonEvent"); }
}

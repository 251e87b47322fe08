/*
 * Delivers a JSON object and a callback to the current web controller's jsonCallback when run
 * executes, reading the web controller at that moment.
 */
package app.bridge;

import app.listeners.product.ApiCallback;

import org.json.JSONObject;

public class JsonCallbackTask implements Runnable{

    public final Controller controller;
    public final JSONObject data;
    public final ApiCallback listener;

    public JsonCallbackTask(Controller owner, JSONObject json, ApiCallback callback) {
        controller = owner;
        data = json;
        listener = callback;
    }

    @Override
    public void run() {
        controller.webController.jsonCallback(data, listener);
    }
}

/*
 * Passes a JSON object and a product callback to jsonConnection on whichever web controller the
 * controller holds when the task runs.
 */
package app.bridge;

import app.listeners.product.ProductApiCallback;

import org.json.JSONObject;

public class JsonConnectionTask implements Runnable {

    public final Controller controller;
    public final JSONObject data;
    public final ProductApiCallback listener;

    public JsonConnectionTask(Controller owner, JSONObject json, ProductApiCallback callback) {
        controller = owner;
        data = json;
        listener = callback;
    }

    @Override
    public void run() {
        controller.webController.jsonConnection(data, listener);
    }
}

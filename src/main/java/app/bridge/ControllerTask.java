/*
 * Carries a load request for a demand source, together with its data map and callback. run passes
 * them to the load method of the controller's current web controller.
 */
package app.bridge;

import app.listeners.product.ApiCallback;
import app.model.DemandSource;

import java.util.Map;

public class ControllerTask implements Runnable {

    public final Controller controller;
    public final DemandSource adUnit;
    public final Map data;
    public final ApiCallback listener;

    public ControllerTask(Controller owner, DemandSource unit, Map d, ApiCallback callback) {
        controller = owner;
        adUnit = unit;
        data = d;
        listener = callback;
    }

    @Override
    public void run() {
        controller.webController.load(adUnit, data, listener);
    }
}

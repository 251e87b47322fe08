/*
 * Defers an action call so a worker thread can run it later. The constructor captures the
 * controller, unit name, action text, demand source and callback, and run passes them on
 * unchanged.
 */
package app.bridge;

import app.listeners.product.ProductApiCallback;
import app.model.DemandSource;

public class ActionTask implements Runnable {

    public final Controller controller;
    public final String adName;
    public final String message;
    public final DemandSource adUnit;
    public final ProductApiCallback listener;

    public ActionTask(Controller owner, String unit, String action, DemandSource unit2, ProductApiCallback callback) {
        controller = owner;
        adName = unit;
        message = action;
        adUnit = unit2;
        listener = callback;
    }

    @Override
    public void run() {
        // The web controller is read only when run executes, so whichever controller is installed
        // at that moment receives the call.
        controller.webController.executeAction(adName, message, adUnit, listener);
    }
}

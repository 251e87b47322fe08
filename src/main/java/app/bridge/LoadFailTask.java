/*
 * Reports a failed load for the named unit by calling loadFail, with the given callback, on the
 * controller's current web controller.
 */
package app.bridge;

import app.listeners.product.ApiCallback;

public class LoadFailTask implements Runnable {

    public final Controller controller;
    public final String adName;
    public final ApiCallback listener;

    public LoadFailTask(Controller owner, String unit, ApiCallback callback) {
        controller = owner;
        adName = unit;
        listener = callback;
    }

    @Override
    public void run() {
        controller.webController.loadFail(adName, listener);
    }
}

/*
 * Queues a product command. The unit name, action, parameter map and product listener are captured
 * at construction and handed to sendProductCommand on the controller's current web controller when
 * run executes.
 */
package app.bridge;

import app.listeners.ProductListener;

import java.util.Map;

public class ProductCommandTask implements Runnable {

    public final Controller controller;
    public final String adName;
    public final String message;
    public final Map params;
    public final ProductListener listener;

    public ProductCommandTask(Controller owner, String unit, String action, Map commandParams,
                       ProductListener productListener) {
        controller = owner;
        adName = unit;
        message = action;
        params = commandParams;
        listener = productListener;
    }

    @Override
    public void run() {
        controller.webController.sendProductCommand(adName, message, params, listener);
    }
}

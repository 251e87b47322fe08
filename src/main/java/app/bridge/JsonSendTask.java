/*
 * Sends a JSON object through sendJson on the controller's current web controller when the task
 * runs.
 */
package app.bridge;

import org.json.JSONObject;

public class JsonSendTask implements Runnable {

    public final Controller controller;
    public final JSONObject data;

    public JsonSendTask(Controller owner, JSONObject json) {
        controller = owner;
        data = json;
    }

    @Override
    public void run() {
        controller.webController.sendJson(data);
    }
}

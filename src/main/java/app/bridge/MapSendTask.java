/*
 * Forwards a map to sendMap on the controller's current web controller when the task runs.
 */
package app.bridge;

import java.util.Map;

public class MapSendTask implements Runnable{

    public final Controller controller;
    public final Map map;

    public MapSendTask(Controller owner, Map sendMap) {
        controller = owner;
        map = sendMap;
    }

    @Override
    public void run() {
        controller.webController.sendMap(map);
    }
}

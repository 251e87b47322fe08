package app.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs commands on the main thread, in order. Until start (and again after reset) they wait in a queue.
 */
public class CommandExecutor {
    public final String name;
    public final List<Runnable> waiting = new ArrayList<Runnable>();
    public boolean started;

    public CommandExecutor(String name) {
        this.name = name;
    }

    public synchronized void reset() {
        started = false;
    }

    public synchronized void start() {
        started = true;
        for (Runnable command : waiting) {
            Controller.mainHandler.post(command);
        }
        waiting.clear();
    }

    public synchronized void execute(Runnable command) {
        if (started) {
            Controller.mainHandler.post(command);
        } else {
            waiting.add(command);
        }
    }
}

// Stand-in for the Braze SDK's internal l6 (its obfuscated name): decides whether a trigger action may show its in-app
// message: each action shows once; a(action, time) records that it showed.
package bo.app;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class l6 {
    private final Map<String, Long> shown = new ConcurrentHashMap<>();

    public boolean a(v4 triggerAction) {
        return !shown.containsKey(triggerAction.getId());
    }

    public void a(v4 triggerAction, long time) {
        shown.put(triggerAction.getId(), time);
    }
}

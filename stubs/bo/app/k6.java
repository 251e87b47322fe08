// Stand-in for the Braze SDK's internal k6 (its obfuscated name): the trigger manager. What it is given goes to the
// manager's call log; k is when an in-app message was last shown.
package bo.app;

import java.util.List;

public final class k6 {
    /** When an in-app message was last shown, in seconds. */
    public long k;
    private final List<String> calls;

    k6(List<String> calls) {
        this.calls = calls;
    }

    public void a(List<v4> triggerActions) {
        calls.add("g.a(" + triggerActions + ")");
    }

    public void a(w5 triggerEvent) {
        calls.add("g.a(" + triggerEvent + ")");
    }

    public void a(w5 triggerEvent, v4 triggerAction) {
        calls.add("g.a(" + triggerEvent + "," + triggerAction + ")");
    }
}

// Stand-in for the Braze SDK's internal b2 (its obfuscated name): the geofence reporter; its SDK work is not
// rebuilt, so its call is written to the manager's call log.
package bo.app;

import java.util.List;

public final class b2 {
    private final List<String> calls;

    b2(List<String> calls) {
        this.calls = calls;
    }

    public void a(boolean flag) {
        calls.add("j.a(" + flag + ")");
    }
}

// Stand-in for the Braze SDK's internal m1 (its obfuscated name): a part the session start calls; its SDK work is
// not rebuilt, so its call is written to the manager's call log.
package bo.app;

import java.util.List;

public final class m1 {
    private final List<String> calls;

    m1(List<String> calls) {
        this.calls = calls;
    }

    public void a() {
        calls.add("a.a()");
    }
}

// Stand-in for the Braze SDK's internal u0 (its obfuscated name): the event carrying new trigger actions.
package bo.app;

import java.util.List;

public final class u0 {
    public final List<v4> a;

    public u0(List<v4> triggerActions) {
        a = triggerActions;
    }
}

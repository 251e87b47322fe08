// Stand-in for the Braze SDK's internal t0 (its obfuscated name): the event carrying a trigger event with the action
// to run for it.
package bo.app;

public final class t0 {
    public final w5 a;
    public final v4 b;

    public t0(w5 triggerEvent, v4 triggerAction) {
        a = triggerEvent;
        b = triggerAction;
    }
}

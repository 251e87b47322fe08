// Stand-in for the Braze SDK's internal s0_2: the event carrying a trigger event.
package bo.app;

public final class s0_2 {
    public final w5 a;

    public s0_2(w5 triggerEvent) {
        a = triggerEvent;
    }
}

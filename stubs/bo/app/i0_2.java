// Stand-in for the Braze SDK's internal i0_2: the event asking to publish an in-app message for the trigger
// action c.
package bo.app;

public final class i0_2 {
    /** The message and the user it is for. */
    public final Object a;
    public final String b;
    public final v4 c;

    public i0_2(Object message, String userId, v4 triggerAction) {
        a = message;
        b = userId;
        c = triggerAction;
    }
}

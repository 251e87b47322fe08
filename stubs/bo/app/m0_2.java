// Stand-in for the Braze SDK's internal m0_2: the event published when a session ends.
package bo.app;

public final class m0_2 {
    public final i2 a;

    public m0_2(i2 session) {
        a = session;
    }
}

// Stand-in for the Braze SDK's internal m0_2 (its obfuscated name): the event published when a session ends (the
// decompiler added "_2" to bo.app.m0).
package bo.app;

public final class m0_2 {
    public final i2 a;

    public m0_2(i2 session) {
        a = session;
    }
}

// Stand-in for the Braze SDK's internal j1 (its obfuscated name): holds the event storage (b).
package bo.app;

public final class j1 {
    public final t3 b;

    j1(t3 storage) {
        b = storage;
    }
}

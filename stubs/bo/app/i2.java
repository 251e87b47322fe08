// Stand-in for the Braze SDK's internal i2 (its obfuscated name): a session: its id and its start.
package bo.app;

public final class i2 {
    public final String id;
    private final long start = h4.b();

    public i2(String id) {
        this.id = id;
    }

    /** How long the session has lasted, in seconds. */
    public long x() {
        return h4.b() - start;
    }
}

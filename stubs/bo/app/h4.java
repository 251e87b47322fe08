// Stand-in for the Braze SDK's internal h4 (its obfuscated name): the clock.
package bo.app;

public final class h4 {
    private h4() {}

    /** Now, in seconds. */
    public static long b() {
        return System.currentTimeMillis() / 1000;
    }
}

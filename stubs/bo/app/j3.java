// Stand-in for the Braze SDK's internal j3 (its obfuscated name): a server response, with the parts it may hold (each
// null when absent).
package bo.app;

public final class j3 {
    private final o2 config;
    private final p2 p;
    private final c2 events;
    private final m2 m;

    public j3(o2 config, p2 p, c2 events, m2 m) {
        this.config = config;
        this.p = p;
        this.events = events;
        this.m = m;
    }

    public o2 a() {
        return config;
    }

    public p2 b() {
        return p;
    }

    public c2 c() {
        return events;
    }

    public m2 f() {
        return m;
    }
}

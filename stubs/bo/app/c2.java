// Stand-in for the Braze SDK's internal c2 (its obfuscated name): the events part of a server response.
package bo.app;

import java.util.List;

public final class c2 {
    public final List<e2> a;

    public c2(List<e2> events) {
        a = events;
    }
}

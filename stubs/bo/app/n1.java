// Stand-in for the Braze SDK's internal n1 (its obfuscated name): the event dispatcher: logged events go to the
// event storage, reported errors are kept with their flag, and content-card requests go to the manager's call
// log (there is no Braze server here).
package bo.app;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class n1 implements u1 {
    /** The errors reported, oldest first, each with the flag it came with. */
    public final Map<Throwable, Boolean> errors = Collections.synchronizedMap(new LinkedHashMap<>());
    private final t3 storage;
    private final List<String> calls;

    n1(t3 storage, List<String> calls) {
        this.storage = storage;
        this.calls = calls;
    }

    public void b(e2 event) {
        storage.store(event);
    }

    public void a(Throwable error, boolean flag) {
        errors.put(error, flag);
    }

    /** Asks for the content cards changed since these times. */
    public void a(long updatedAt, long lastFullSyncAt) {
        calls.add("c.a(" + updatedAt + "," + lastFullSyncAt + ")");
    }
}

package s0.b.g;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * <p>
 * A logger factory that returns {@link e} loggers sharing one event queue.
 * </p>
 *
 */
public class f implements org.slf4j.ILoggerFactory {

    public final Map<String, e> b;
    /**
     * Read only when a wrapper is created. Changing it affects only names requested afterwards.
     */
    public boolean a = false;
    public final LinkedBlockingQueue<s0.b.f.d> c = new LinkedBlockingQueue<s0.b.f.d>();

    public f() {
        b = new HashMap<String, e>();
    }

    /**
     * synchronized because b is a plain HashMap. Each name maps to exactly one wrapper, and
     * repeated names return that same wrapper, which shares the single queue c.
     */
    @Override
    public synchronized org.slf4j.Logger getLogger(String name) {
        e wrappedLogger = (e) b.get(name);
        if (wrappedLogger == null) {
            wrappedLogger = new e(name, c, a);
            b.put(name, wrappedLogger);
        }
        return wrappedLogger;
    }

}

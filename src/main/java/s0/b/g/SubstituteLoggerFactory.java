package s0.b.g;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import s0.b.f.SubstituteLoggingEvent;

/**
 * <p>
 * A logger factory that returns {@link SubstituteLogger} loggers sharing one event queue.
 * </p>
 *
 */
public class SubstituteLoggerFactory implements org.slf4j.ILoggerFactory {

    public final Map<String, SubstituteLogger> loggers;
    /**
     * Read only when a wrapper is created. Changing it affects only names requested afterwards.
     */
    public boolean postInitialization = false;
    public final LinkedBlockingQueue<SubstituteLoggingEvent> eventQueue = new LinkedBlockingQueue<>();

    public SubstituteLoggerFactory() {
        loggers = new HashMap<String, SubstituteLogger>();
    }

    /**
     * synchronized because loggers is a plain HashMap. Each name maps to exactly one wrapper, and
     * repeated names return that same wrapper, which shares the single queue eventQueue.
     */
    @Override
    public synchronized org.slf4j.Logger getLogger(String name) {
        SubstituteLogger wrappedLogger = loggers.get(name);
        if (wrappedLogger == null) {
            wrappedLogger = new SubstituteLogger(name, eventQueue, postInitialization);
            loggers.put(name, wrappedLogger);
        }
        return wrappedLogger;
    }

}

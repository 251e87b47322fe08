/*
 * Implements the slf4j Logger by sending every call to whatever p() returns: the delegate once it
 * is set, otherwise either the shared NOPLogger or an EventRecordingLogger that writes events into
 * the queue given at construction. The constructor's third argument fixes which of those two
 * fallbacks the logger uses for its whole life. The delegate field is public and volatile, so a
 * write to it from any thread is seen by the next call on every thread. isDelegateEventAware uses
 * reflection to check whether the delegate has a public log(LoggingEvent) method, and caches both
 * the answer and the Method.
 */
package s0.b.g;

import java.lang.reflect.Method;
import java.util.Queue;

import org.slf4j.Marker;

import s0.b.f.EventRecordingLogger;
import s0.b.f.LoggingEvent;
import s0.b.f.SubstituteLoggingEvent;

/**
 * <p>
 * Logger that forwards every call to its delegate once one is set.
 * Until then calls go to the shared NOP logger or to a logger that
 * queues the events.
 * </p>
 */
public class SubstituteLogger implements org.slf4j.Logger {

    /**
     * Fixed at construction; getName, equals and hashCode read only this field, so it must be
     * non-null or equals and hashCode throw NullPointerException.
     */
    public final String name;

    /**
     * When non-null, p() returns it and every call goes straight to it. Volatile so that a write
     * from one thread is visible to p() on other threads without locking.
     */
    public volatile org.slf4j.Logger delegate;
    /**
     * Created by p() on first use when no delegate is set and createdPostInitialization is false,
     * then reused on later calls.
     */
    public EventRecordingLogger eventRecordingLogger;

    /**
     * Chooses the fallback while delegate is null: true means calls are dropped by NOPLogger,
     * false means they go to the recording logger and so into eventQueue.
     */
    public final boolean createdPostInitialization;
    /**
     * Handed to the EventRecordingLogger when p() creates it.
     */
    public Queue<SubstituteLoggingEvent> eventQueue;

    /**
     * Set by isDelegateEventAware to the delegate's public log(LoggingEvent) method when one is
     * found; stays null before the first check or when the lookup fails.
     */
    public Method logMethodCache;
    /**
     * Null means not checked yet; TRUE or FALSE is the cached result. A Boolean rather than a
     * boolean so that "not checked" can be told apart from false.
     */
    public Boolean delegateEventAware;

    /**
     * The third argument is stored as createdPostInitialization; delegate, the recording logger
     * and both reflection caches start as null.
     */
    public SubstituteLogger(String name, Queue<SubstituteLoggingEvent> events, boolean nopOnly) {
        this.name = name;
        this.eventQueue = events;
        this.createdPostInitialization = nopOnly;
    }

    /**
     * Returns the name given at construction, not the delegate's name, so it stays the same before
     * and after a delegate is set.
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Each logging method resolves its target through p() on every call, so a delegate set between
     * two calls takes effect from the second; earlier calls have already gone to NOPLogger or the
     * recording logger.
     */
    @Override
    public void warn(String msg, Object param) {
        p().warn(msg, param);
    }

    @Override
    public void debug(String msg, Object param1, Object param2) {
        p().debug(msg, param1, param2);
    }

    @Override
    public void error(String msg) {
        p().error(msg);
    }

    @Override
    public void trace(String msg, Object param1) {
        p().trace(msg, param1);
    }

    /**
     * The Throwable parameter type makes Java pick the target's error(String, Throwable) overload,
     * so the exception is passed on as a throwable rather than as a format argument.
     */
    @Override
    public void error(String msg, final Throwable t) {
        p().error(msg, t);
    }

    /**
     * Equality and hashCode use only the name. Two wrappers with the same name are equal even if
     * their delegates or queues differ. Subclasses never compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || SubstituteLogger.class != o.getClass()) return false;

        SubstituteLogger that = (SubstituteLogger) o;

        if (!name.equals(that.name)) return false;

        return true;
    }

    @Override
    public void warn(String msg, Object param1, Object param2) {
        p().warn(msg, param1, param2);
    }

    @Override
    public void debug(String msg) {
        p().debug(msg);
    }


    @Override
    public void error(String msg, Object param1, Object param2) {
        p().error(msg, param1, param2);
    }

    /**
     * Matches equals, which compares only name: two loggers equal by name always give the same
     * hash, as a map keyed by these loggers requires.
     */
    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public void debug(String msg, Object param) {
        p().debug(msg, param);
    }

    @Override
    public void error(String msg, Object param) {
        p().error(msg, param);
    }

    @Override
    public void warn(String msg, Throwable t) {
        p().warn(msg, t);
    }

    @Override
    public void debug(String msg, Throwable t) {
        p().debug(msg, t);
    }

    @Override
    public void info(String msg) {
        p().info(msg);
    }

    @Override
    public void warn(String msg) {
        p().warn(msg);
    }

    @Override
    public void trace(String msg) {
        p().trace(msg);
    }

    /**
     * Once a delegate is set it always wins. Otherwise the order is: NOP when createdPostInitialization is set, else a
     * queueing logger created on first use and reused afterwards.
     */
    public org.slf4j.Logger p() {
        // Checked first on every call, so once set it wins even for a logger that has already
        // created its recording logger.
        if (delegate != null) {
            return delegate;
        }

        // Fixed at construction, so a logger built with this flag true drops every call until a
        // delegate appears and never touches eventQueue.
        if (createdPostInitialization) {
            return NOPLogger.NOP_LOGGER;
        } else {
            // queue events until a delegate is set
            if (eventRecordingLogger == null) {
                // Created lazily: a logger that gets its delegate before its first call never
                // allocates a recording logger.
                eventRecordingLogger = new EventRecordingLogger(this, eventQueue);
            }
            return eventRecordingLogger;
        }
    }

    /**
     * The answer is computed once and cached in delegateEventAware. It is not recomputed if delegate
     * later changes. The first call reads delegate's class, so delegate must be set by then.
     */
    public boolean isDelegateEventAware() {
        if (delegateEventAware != null) {
            return delegateEventAware.booleanValue();
        }

        // look for a log(LoggingEvent) method on the delegate
        try {
            // getMethod finds only public methods, including inherited ones, that take exactly a
            // LoggingEvent.
            logMethodCache = delegate.getClass().getMethod("log", LoggingEvent.class);
            // logMethodCache is assigned before the flag, so on this thread a TRUE answer always
            // comes with the method already stored.
            delegateEventAware = Boolean.TRUE;
        } catch (NoSuchMethodException e) {
            // A delegate without a matching public method is cached as FALSE, so later calls skip
            // the reflective lookup and its exception.
            delegateEventAware = Boolean.FALSE;
        }
        // Auto-unboxes the Boolean just stored, which is non-null on both paths.
        return delegateEventAware;
    }

    @Override
    public boolean isTraceEnabled() {
        // Before a delegate is set, this answers for the fallback: NOPLogger returns false, while
        // the recording logger gives its own answer.
        return p().isTraceEnabled();
    }

    /**
     * The two-argument form is forwarded as its own overload rather than folded into the varargs
     * one, so the target sees the same overload the caller chose.
     */
    @Override
    public void trace(String format, Object arg1, Object arg2) {
        p().trace(format, arg1, arg2);
    }

    @Override
    public void trace(String format, Object... arguments) {
        // Passing the Object[] to another varargs parameter hands over the same array, so the
        // arguments are not wrapped in a second array.
        p().trace(format, arguments);
    }

    @Override
    public void trace(String msg, Throwable t) {
        p().trace(msg, t);
    }

    @Override
    public boolean isTraceEnabled(Marker marker) {
        return p().isTraceEnabled(marker);
    }

    /**
     * Marker overloads pass the marker through unchanged; this class neither inspects nor filters
     * it.
     */
    @Override
    public void trace(Marker marker, String msg) {
        p().trace(marker, msg);
    }

    @Override
    public void trace(Marker marker, String format, Object arg) {
        p().trace(marker, format, arg);
    }

    @Override
    public void trace(Marker marker, String format, Object arg1, Object arg2) {
        p().trace(marker, format, arg1, arg2);
    }

    @Override
    public void trace(Marker marker, String format, Object... arguments) {
        p().trace(marker, format, arguments);
    }

    @Override
    public void trace(Marker marker, String msg, Throwable t) {
        p().trace(marker, msg, t);
    }

    @Override
    public boolean isDebugEnabled() {
        return p().isDebugEnabled();
    }

    @Override
    public void debug(String format, Object... arguments) {
        p().debug(format, arguments);
    }

    @Override
    public boolean isDebugEnabled(Marker marker) {
        return p().isDebugEnabled(marker);
    }

    @Override
    public void debug(Marker marker, String msg) {
        p().debug(marker, msg);
    }

    @Override
    public void debug(Marker marker, String format, Object arg) {
        p().debug(marker, format, arg);
    }

    @Override
    public void debug(Marker marker, String format, Object arg1, Object arg2) {
        p().debug(marker, format, arg1, arg2);
    }

    @Override
    public void debug(Marker marker, String format, Object... arguments) {
        p().debug(marker, format, arguments);
    }

    @Override
    public void debug(Marker marker, String msg, Throwable t) {
        p().debug(marker, msg, t);
    }

    @Override
    public boolean isInfoEnabled() {
        return p().isInfoEnabled();
    }

    @Override
    public void info(String format, Object arg) {
        p().info(format, arg);
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        p().info(format, arg1, arg2);
    }

    @Override
    public void info(String format, Object... arguments) {
        p().info(format, arguments);
    }

    @Override
    public void info(String msg, Throwable t) {
        p().info(msg, t);
    }

    @Override
    public boolean isInfoEnabled(Marker marker) {
        return p().isInfoEnabled(marker);
    }

    @Override
    public void info(Marker marker, String msg) {
        p().info(marker, msg);
    }

    @Override
    public void info(Marker marker, String format, Object arg) {
        p().info(marker, format, arg);
    }

    @Override
    public void info(Marker marker, String format, Object arg1, Object arg2) {
        p().info(marker, format, arg1, arg2);
    }

    @Override
    public void info(Marker marker, String format, Object... arguments) {
        p().info(marker, format, arguments);
    }

    @Override
    public void info(Marker marker, String msg, Throwable t) {
        p().info(marker, msg, t);
    }

    @Override
    public boolean isWarnEnabled() {
        return p().isWarnEnabled();
    }

    @Override
    public void warn(String format, Object... arguments) {
        p().warn(format, arguments);
    }

    @Override
    public boolean isWarnEnabled(Marker marker) {
        return p().isWarnEnabled(marker);
    }

    @Override
    public void warn(Marker marker, String msg) {
        p().warn(marker, msg);
    }

    @Override
    public void warn(Marker marker, String format, Object arg) {
        p().warn(marker, format, arg);
    }

    @Override
    public void warn(Marker marker, String format, Object arg1, Object arg2) {
        p().warn(marker, format, arg1, arg2);
    }

    @Override
    public void warn(Marker marker, String format, Object... arguments) {
        p().warn(marker, format, arguments);
    }

    @Override
    public void warn(Marker marker, String msg, Throwable t) {
        p().warn(marker, msg, t);
    }

    @Override
    public boolean isErrorEnabled() {
        return p().isErrorEnabled();
    }

    @Override
    public void error(String format, Object... arguments) {
        p().error(format, arguments);
    }

    @Override
    public boolean isErrorEnabled(Marker marker) {
        return p().isErrorEnabled(marker);
    }

    @Override
    public void error(Marker marker, String msg) {
        p().error(marker, msg);
    }

    @Override
    public void error(Marker marker, String format, Object arg) {
        p().error(marker, format, arg);
    }

    @Override
    public void error(Marker marker, String format, Object arg1, Object arg2) {
        p().error(marker, format, arg1, arg2);
    }

    @Override
    public void error(Marker marker, String format, Object... arguments) {
        p().error(marker, format, arguments);
    }

    @Override
    public void error(Marker marker, String msg, Throwable t) {
        p().error(marker, msg, t);
    }
}

/*
 * Turns SLF4J calls into SubstituteLoggingEvent records appended to a queue shared with the
 * SubstituteLogger that owns it. Each Logger method is routed by its shape to one of four helpers:
 * r for a plain message with an optional Throwable, s for one argument, q for two and t for
 * varargs. All four end in p, which builds the event and adds it to eventQueue. Every is*Enabled
 * check answers true, so callers that guard on a level still hand over their arguments at every
 * level. Nothing here removes entries from the queue or limits its size, so it only grows.
 */
package s0.b.f;

import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.Marker;
import org.slf4j.event.Level;
import org.slf4j.helpers.MessageFormatter;

import s0.b.g.SubstituteLogger;

/**
 * Logger that turns every call into a SubstituteLoggingEvent in the shared eventQueue instead of writing it out. The
 * level, the marker, the message text and the throwable are all dropped, so only the arguments
 * survive.
 */
public class EventRecordingLogger implements Logger {

    /**
     * The wrapper handed to the constructor. p stores it in every event, so each queued record
     * points back to the logger that was called.
     */
    public SubstituteLogger logger;
    /**
     * Copied from the wrapper once, at construction, and getName returns this copy.
     */
    public String name;
    /**
     * Shared with the wrapper. add is called without any locking here, so concurrent logging
     * relies on the queue implementation passed in.
     */
    public Queue<SubstituteLoggingEvent> eventQueue;

    /**
     * delegate must not be null, since its name is read at once.
     */
    public EventRecordingLogger(SubstituteLogger delegate, Queue<SubstituteLoggingEvent> events) {
        this.logger = delegate;
        this.name = delegate.getName();
        this.eventQueue = events;
    }

    /**
     * One-argument forms go through s, which keeps even a Throwable argument in the array:
     * warn("{}", ex) stores {ex}.
     */
    @Override
    public void warn(String format, Object arg1) {
        s(Level.WARN, null, format, arg1);
    }

    /**
     * debug("{} {}", a, ex) reaches q and stores {a}, the same array that debug("{}", a) would
     * store.
     */
    @Override
    public void debug(String format, Object arg1, Object arg2) {
        q(Level.DEBUG, null, format, arg1, arg2);
    }

    /**
     * The message text is dropped in p, so two error calls with different messages yield events
     * that differ only in identity.
     */
    @Override
    public void error(String msg) {
        r(Level.ERROR, null, msg, null);
    }

    @Override
    public void trace(String format, Object arg1) {
        s(Level.TRACE, null, format, arg1);
    }

    /**
     * The Throwable reaches p but is not stored, so the event looks the same as one from
     * error(msg).
     */
    @Override
    public void error(String msg, Throwable t) {
        r(Level.ERROR, null, msg, t);
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        q(Level.WARN, null, format, arg1, arg2);
    }

    @Override
    public void debug(String msg) {
        r(Level.DEBUG, null, msg, null);
    }

    /**
     * Returns the name copied at construction, not a fresh read from the wrapper.
     */
    @Override
    public String getName() {
        return name;
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
        q(Level.ERROR, null, format, arg1, arg2);
    }

    @Override
    public void debug(String format, Object arg) {
        s(Level.DEBUG, null, format, arg);
    }

    @Override
    public void error(String format, Object arg) {
        s(Level.ERROR, null, format, arg);
    }

    @Override
    public void warn(String msg, Throwable t) {
        r(Level.WARN, null, msg, t);
    }

    @Override
    public void debug(String msg, Throwable t) {
        r(Level.DEBUG, null, msg, t);
    }

    @Override
    public void info(String msg) {
        r(Level.INFO, null, msg, null);
    }

    @Override
    public void warn(String msg) {
        r(Level.WARN, null, msg, null);
    }

    @Override
    public void trace(String msg) {
        r(Level.TRACE, null, msg, null);
    }

    /**
     * Only the calling wrapper and the argument array go into the event. The clock and the thread
     * name are read and discarded, so events carry no timestamp or thread.
     */
    public final void p(Level level, Marker marker, String msg, Object[] args, Throwable t) {
        // A new event is built for each call, and events are never reused or merged, so N calls
        // add N entries.
        SubstituteLoggingEvent record = new SubstituteLoggingEvent();
        // time and thread name are read but not stored in the event
        System.currentTimeMillis();
        // logger is the SubstituteLogger given to the constructor, not its eventual delegate, so each event
        // records the logger that was called.
        record.logger = logger;
        Thread.currentThread().getName();
        record.argArray = args;
        // Queue.add on a full, capacity-bounded queue throws IllegalStateException, which would
        // reach the logging caller.
        eventQueue.add(record);
    }

    /**
     * A null arg2 is not a Throwable, so (fmt, x, null) stores {x, null}.
     */
    public final void q(Level level, Marker marker, String format, Object arg1, Object arg2) {
        // A Throwable in the last slot is split off, so the argument array keeps one entry. For
        // example, (fmt, "x", ex) stores {"x"}, while (fmt, "x", "y") stores {"x", "y"}.
        if (arg2 instanceof Throwable) {
            p(level, null, format, new Object[] {arg1}, (Throwable) arg2);
        } else {
            p(level, null, format, new Object[] {arg1, arg2}, null);
        }
    }

    /**
     * Used by every plain-message overload, with or without a marker or a Throwable.
     */
    public final void r(Level level, Marker marker, String msg, Throwable t) {
        // Plain-message calls store a null argument array, not an empty one.
        p(level, null, msg, null, t);
    }

    public final void s(Level level, Marker marker, String format, Object arg1) {
        // The argument is wrapped as given, Throwable or not, so info("x", (Object) null) stores
        // {null}, not a null array.
        p(level, null, format, new Object[] {arg1}, null);
    }

    /**
     * Varargs calls: a Throwable in the last slot is split off, as q() does with two arguments.
     */
    public final void t(Level level, Marker marker, String format, Object[] args) {
        // getThrowableCandidate returns the last element only when it is a Throwable, and null for
        // a null or empty array. For example, info("{} {}", a, b, ex) stores a trimmed copy {a,
        // b}, while info("{} {}", a, b) stores the caller's own array, not a copy, so later
        // changes to it show in the event.
        Throwable throwable = MessageFormatter.getThrowableCandidate(args);
        if (throwable != null) {
            p(level, marker, format, MessageFormatter.trimmedCopy(args), throwable);
        } else {
            p(level, marker, format, args, null);
        }
    }

    /**
     * Every level check answers true regardless of marker, so nothing is filtered before it is
     * queued.
     */
    @Override
    public boolean isTraceEnabled() {
        return true;
    }

    @Override
    public void trace(String format, Object arg1, Object arg2) {
        q(Level.TRACE, null, format, arg1, arg2);
    }

    @Override
    public void trace(String format, Object... arguments) {
        t(Level.TRACE, null, format, arguments);
    }

    @Override
    public void trace(String msg, Throwable t) {
        r(Level.TRACE, null, msg, t);
    }

    @Override
    public boolean isTraceEnabled(Marker marker) {
        return true;
    }

    /**
     * Marker overloads pass the marker on, but p never stores it, so marked and unmarked calls
     * queue identical events.
     */
    @Override
    public void trace(Marker marker, String msg) {
        r(Level.TRACE, marker, msg, null);
    }

    @Override
    public void trace(Marker marker, String format, Object arg) {
        s(Level.TRACE, marker, format, arg);
    }

    @Override
    public void trace(Marker marker, String format, Object arg1, Object arg2) {
        q(Level.TRACE, marker, format, arg1, arg2);
    }

    @Override
    public void trace(Marker marker, String format, Object... arguments) {
        t(Level.TRACE, marker, format, arguments);
    }

    @Override
    public void trace(Marker marker, String msg, Throwable t) {
        r(Level.TRACE, marker, msg, t);
    }

    /**
     * Like trace, debug is always enabled while events are being recorded.
     */
    @Override
    public boolean isDebugEnabled() {
        return true;
    }

    @Override
    public void debug(String format, Object... arguments) {
        t(Level.DEBUG, null, format, arguments);
    }

    @Override
    public boolean isDebugEnabled(Marker marker) {
        return true;
    }

    @Override
    public void debug(Marker marker, String msg) {
        r(Level.DEBUG, marker, msg, null);
    }

    @Override
    public void debug(Marker marker, String format, Object arg) {
        s(Level.DEBUG, marker, format, arg);
    }

    @Override
    public void debug(Marker marker, String format, Object arg1, Object arg2) {
        q(Level.DEBUG, marker, format, arg1, arg2);
    }

    @Override
    public void debug(Marker marker, String format, Object... arguments) {
        t(Level.DEBUG, marker, format, arguments);
    }

    @Override
    public void debug(Marker marker, String msg, Throwable t) {
        r(Level.DEBUG, marker, msg, t);
    }

    @Override
    public boolean isInfoEnabled() {
        return true;
    }

    @Override
    public void info(String format, Object arg) {
        s(Level.INFO, null, format, arg);
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        q(Level.INFO, null, format, arg1, arg2);
    }

    @Override
    public void info(String format, Object... arguments) {
        t(Level.INFO, null, format, arguments);
    }

    @Override
    public void info(String msg, Throwable t) {
        r(Level.INFO, null, msg, t);
    }

    @Override
    public boolean isInfoEnabled(Marker marker) {
        return true;
    }

    @Override
    public void info(Marker marker, String msg) {
        r(Level.INFO, marker, msg, null);
    }

    @Override
    public void info(Marker marker, String format, Object arg) {
        s(Level.INFO, marker, format, arg);
    }

    @Override
    public void info(Marker marker, String format, Object arg1, Object arg2) {
        q(Level.INFO, marker, format, arg1, arg2);
    }

    @Override
    public void info(Marker marker, String format, Object... arguments) {
        t(Level.INFO, marker, format, arguments);
    }

    @Override
    public void info(Marker marker, String msg, Throwable t) {
        r(Level.INFO, marker, msg, t);
    }

    @Override
    public boolean isWarnEnabled() {
        return true;
    }

    @Override
    public void warn(String format, Object... arguments) {
        t(Level.WARN, null, format, arguments);
    }

    @Override
    public boolean isWarnEnabled(Marker marker) {
        return true;
    }

    @Override
    public void warn(Marker marker, String msg) {
        r(Level.WARN, marker, msg, null);
    }

    @Override
    public void warn(Marker marker, String format, Object arg) {
        s(Level.WARN, marker, format, arg);
    }

    @Override
    public void warn(Marker marker, String format, Object arg1, Object arg2) {
        q(Level.WARN, marker, format, arg1, arg2);
    }

    @Override
    public void warn(Marker marker, String format, Object... arguments) {
        t(Level.WARN, marker, format, arguments);
    }

    @Override
    public void warn(Marker marker, String msg, Throwable t) {
        r(Level.WARN, marker, msg, t);
    }

    /**
     * Error is enabled too. With all five levels on, the level the caller picks has no effect on
     * what gets queued.
     */
    @Override
    public boolean isErrorEnabled() {
        return true;
    }

    @Override
    public void error(String format, Object... arguments) {
        t(Level.ERROR, null, format, arguments);
    }

    @Override
    public boolean isErrorEnabled(Marker marker) {
        return true;
    }

    @Override
    public void error(Marker marker, String msg) {
        r(Level.ERROR, marker, msg, null);
    }

    @Override
    public void error(Marker marker, String format, Object arg) {
        s(Level.ERROR, marker, format, arg);
    }

    @Override
    public void error(Marker marker, String format, Object arg1, Object arg2) {
        q(Level.ERROR, marker, format, arg1, arg2);
    }

    @Override
    public void error(Marker marker, String format, Object... arguments) {
        t(Level.ERROR, marker, format, arguments);
    }

    @Override
    public void error(Marker marker, String msg, Throwable t) {
        // The last overload follows the same rule: r receives the marker and the Throwable, p
        // discards both, and the event gets a null argument array.
        r(Level.ERROR, marker, msg, t);
    }
}

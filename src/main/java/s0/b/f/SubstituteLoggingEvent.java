package s0.b.f;

import s0.b.g.SubstituteLogger;

/**
 * Queued event. argArray holds the call's arguments and is null for plain messages. logger is the wrapper
 * logger that was called.
 */
public class SubstituteLoggingEvent implements LoggingEvent {

    public Object[] argArray;
    public SubstituteLogger logger;
}

package s0.b.f;

/**
 * Type of the event passed to a delegate's log method.
 */
public interface LoggingEvent {
}

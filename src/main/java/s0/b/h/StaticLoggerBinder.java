package s0.b.h;

import s0.b.g.NOPLoggerFactory;

/**
 * <p>
 * Singleton holding the logger factory, which is always the NOP factory {@link NOPLoggerFactory}.
 *
 */
public class StaticLoggerBinder {
    public static final StaticLoggerBinder SINGLETON = new StaticLoggerBinder();
    public static String REQUESTED_API_VERSION = "1.6.99";
    /**
     * The factory's class name as a string.
     */
    public static final String loggerFactoryClassStr = NOPLoggerFactory.class.getName();
    /**
     * Every instance holds a new NOP factory, so loggers obtained through it discard all events.
     */
    public final org.slf4j.ILoggerFactory loggerFactory = new NOPLoggerFactory();
}

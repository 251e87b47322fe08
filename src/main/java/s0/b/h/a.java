package s0.b.h;

import s0.b.g.c;

/**
 * <p>
 * Singleton holding the logger factory, which is always the NOP factory {@link c}.
 *
 */
public class a {
    public static final a b = new a();
    public static String c = "1.6.99";
    /**
     * The factory's class name as a string.
     */
    public static final String d = c.class.getName();
    /**
     * Every instance holds a new NOP factory, so loggers obtained through it discard all events.
     */
    public final org.slf4j.ILoggerFactory a = new c();
}

package s0.b.f;

import s0.b.g.e;

/**
 * Queued event. b holds the call's arguments and is null for plain messages. a is the wrapper
 * logger that was called.
 */
public class d implements c {

    public Object[] b;
    public e a;
}

package s0.b.g;

import java.lang.reflect.Method;
import java.util.Queue;

/**
 * <p>
 * Logger that forwards every call to its delegate once one is set.
 * Until then calls go to the shared NOP logger or to a logger that
 * queues the events.
 * </p>
 */
public class e implements s0.b.b {

    public final String a;

    /**
     * volatile so that a delegate set on one thread is seen by p() on other threads. While it is
     * null, p() falls back to one of two loggers.
     */
    public volatile s0.b.b b_4;
    public s0.b.f.a e;

    public final boolean g;
    public Queue<s0.b.f.d> f;

    public Method d;
    public Boolean c;

    /**
     * events is the queue the fallback queueing logger writes to. When nopOnly is true, calls go
     * to the shared NOP logger instead and nothing is queued.
     */
    public e(String name, Queue<s0.b.f.d> events, boolean nopOnly) {
        this.a = name;
        this.f = events;
        this.g = nopOnly;
    }

    @Override
    public String getName() {
        return a;
    }

    @Override
    public void a(String msg, Object param) {
        p().a(msg, param);
    }

    @Override
    public void b(String msg, Object param1, Object param2) {
        p().b(msg, param1, param2);
    }

    @Override
    public void c(String msg) {
        p().c(msg);
    }

    @Override
    public void d(String msg, Object param1) {
        p().d(msg, param1);
    }

    @Override
    public void e(String msg, final Throwable t) {
        p().e(msg, t);
    }

    /**
     * Equality and hashCode use only the name a. Two wrappers with the same name are equal even if
     * their delegates or queues differ. Subclasses never compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || e.class != o.getClass()) return false;

        e that = (e) o;

        if (!a.equals(that.a)) return false;

        return true;
    }

    @Override
    public void f(String msg, Object param1, Object param2) {
        p().f(msg, param1, param2);
    }

    @Override
    public void g(String msg) {
        p().g(msg);
    }


    @Override
    public void h(String msg, Object param1, Object param2) {
        p().h(msg, param1, param2);
    }

    @Override
    public int hashCode() {
        return a.hashCode();
    }

    @Override
    public void i(String msg, Object param) {
        p().i(msg, param);
    }

    @Override
    public void j(String msg, Object param) {
        p().j(msg, param);
    }

    @Override
    public void k(String msg, Throwable t) {
        p().k(msg, t);
    }

    @Override
    public void l(String msg, Throwable t) {
        p().l(msg, t);
    }

    @Override
    public void m(String msg) {
        p().m(msg);
    }

    @Override
    public void n(String msg) {
        p().n(msg);
    }

    @Override
    public void o(String msg) {
        p().o(msg);
    }

    /**
     * Once a delegate is set it always wins. Otherwise the order is: NOP when g is set, else a
     * queueing logger created on first use and reused afterwards.
     */
    public s0.b.b p() {
        if (b_4 != null) {
            return b_4;
        }

        if (g) {
            return b.a;
        } else {
            // queue events until a delegate is set
            if (e == null) {
                // The queueing logger is given this wrapper, so queued events name the wrapper as
                // their source.
                e = new s0.b.f.a(this, f);
            }
            return e;
        }
    }

    /**
     * The answer is computed once and cached in c. It is not recomputed if b_4 later changes. The
     * first call reads b_4's class, so b_4 must be set by then.
     */
    public boolean q() {
        if (c != null) {
            return c.booleanValue();
        }

        // look for a log(c) method on the delegate
        try {
            // getMethod finds only public methods, including inherited ones, that take exactly a
            // c.
            d =  b_4.getClass().getMethod("log", s0.b.f.c.class);
            c = Boolean.TRUE;
        } catch (NoSuchMethodException e) {
            // A negative result is cached too, so the reflective lookup never repeats.
            c = Boolean.FALSE;
        }
        return c;
    }
}

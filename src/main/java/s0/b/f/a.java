package s0.b.f;

import java.util.Queue;

import s0.b.g.e;

/**
 * Logger that turns every call into a d event in the shared queue c instead of writing it out. The
 * level, the marker, the message text and the throwable are all dropped, so only the arguments
 * survive.
 */
public class a implements s0.b.b {

    public e b_4;
    public String a;
    public Queue<d> c;

    public a(e delegate, Queue<d> events) {
        this.b_4 = delegate;
        this.a = delegate.getName();
        this.c = events;
    }

    @Override
    public void a(String format, Object arg1) {
        s(b.WARN, null, format, arg1);
    }

    @Override
    public void b(String format, Object arg1, Object arg2) {
        q(b.DEBUG, null, format, arg1, arg2);
    }

    @Override
    public void c(String msg) {
        r(b.ERROR, null, msg, null);
    }

    @Override
    public void d(String format, Object arg1) {
        s(b.TRACE, null, format, arg1);
    }

    @Override
    public void e(String msg, Throwable t) {
        r(b.ERROR, null, msg, t);
    }

    @Override
    public void f(String format, Object arg1, Object arg2) {
        q(b.WARN, null, format, arg1, arg2);
    }

    @Override
    public void g(String msg) {
        r(b.DEBUG, null, msg, null);
    }

    @Override
    public String getName() {
        return a;
    }

    @Override
    public void h(String format, Object arg1, Object arg2) {
        q(b.ERROR, null, format, arg1, arg2);
    }

    @Override
    public void i(String format, Object arg) {
        s(b.DEBUG, null, format, arg);
    }

    @Override
    public void j(String format, Object arg) {
        s(b.ERROR, null, format, arg);
    }

    @Override
    public void k(String msg, Throwable t) {
        r(b.WARN, null, msg, t);
    }

    @Override
    public void l(String msg, Throwable t) {
        r(b.DEBUG, null, msg, t);
    }

    @Override
    public void m(String msg) {
        r(b.INFO, null, msg, null);
    }

    @Override
    public void n(String msg) {
        r(b.WARN, null, msg, null);
    }

    @Override
    public void o(String msg) {
        r(b.TRACE, null, msg, null);
    }

    /**
     * Only the calling wrapper and the argument array go into the event. The clock and the thread
     * name are read and discarded, so events carry no timestamp or thread.
     */
    public final void p(b level, s0.b.e marker, String msg, Object[] args, Throwable t) {
        d record = new d();
        // time and thread name are read but not stored in the event
        System.currentTimeMillis();
        // b_4 is the e wrapper given to the constructor, not its eventual delegate, so each event
        // records the logger that was called.
        record.a = b_4;
        Thread.currentThread().getName();
        record.b = args;
        c.add(record);
    }

    public final void q(b level, s0.b.e marker, String format, Object arg1, Object arg2) {
        // A Throwable in the last slot is split off, so the argument array keeps one entry. For
        // example, (fmt, "x", ex) stores {"x"}, while (fmt, "x", "y") stores {"x", "y"}.
        if (arg2 instanceof Throwable) {
            p(level, null, format, new Object[] {arg1}, (Throwable) arg2);
        } else {
            p(level, null, format, new Object[] {arg1, arg2}, null);
        }
    }

    public final void r(b level, s0.b.e marker, String msg, Throwable t) {
        // Plain-message calls store a null argument array, not an empty one.
        p(level, null, msg, null, t);
    }

    public final void s(b level, s0.b.e marker, String format, Object arg1) {
        p(level, null, format, new Object[] {arg1}, null);
    }
}

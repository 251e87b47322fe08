/*
 * Applies each optional part of the j3 response inside a d0 event when that part is present. A
 * config whose z() is true triggers o then n. The m2 and p2 go to fields f and e with a false
 * flag. Each e2 in the c2 is passed one at a time to b on field b.
 */
package app.braze.subscribers;

import bo.app.c2;
import bo.app.e2;
import bo.app.j3;
import bo.app.m2;
import bo.app.o2;
import bo.app.p2;

import com.appboy.events.IEventSubscriber;

public final class SessionDataSubscriber implements IEventSubscriber {
    public final bo.app.a0 manager;
    @Override // com.appboy.events.IEventSubscriber
    public final void trigger(Object obj) {
        bo.app.a0 sessionController = this.manager;
        bo.app.d0 event = (bo.app.d0) obj;
        j3 response = event.a;
        o2 config = response.a();
        // config is null-checked first, so z() is never called on a missing config.
        if (config != null && config.z()) {
            sessionController.o();
            sessionController.n();
        }
        m2 m = response.f();
        if (m != null) {
            sessionController.f.a(m, false);
        }
        p2 p = response.b();
        if (p != null) {
            sessionController.e.a(p, false);
        }
        c2 c = response.c();
        if (c != null) {
            for (e2 e : c.a) {
                sessionController.b.b(e);
            }
        }
    }
    public SessionDataSubscriber(bo.app.a0 sessionController) {
        this.manager = sessionController;
    }
}

/*
 * Applies the optional parts of a j3 response from an e0_2 event. The m2 and p2 go to fields f and
 * e with a true flag, where SessionDataSubscriber passes false. The c2's e2 list is copied and
 * handed over in one call instead of one event at a time.
 */
package app.braze.subscribers;

import bo.app.c2;
import bo.app.j1;
import bo.app.j3;
import bo.app.m2;
import bo.app.p2;

import com.appboy.events.IEventSubscriber;

import java.util.ArrayList;

public final class SessionEventSubscriber implements IEventSubscriber {
    public final bo.app.a0 manager;
    @Override // com.appboy.events.IEventSubscriber
    public final void trigger(Object obj) {
        bo.app.a0 sessionController = this.manager;
        bo.app.e0_2 event = (bo.app.e0_2) obj;
        j3 response = event.a;
        m2 m = response.f();
        if (m != null) {
            sessionController.f.a(m, true);
        }
        p2 p = response.b();
        if (p != null) {
            sessionController.e.a(p, true);
        }
        c2 c = response.c();
        if (c != null) {
            j1 h = sessionController.h;
            // The new ArrayList copies c.a, so later changes to the response's list do not reach
            // the list passed to h.b.
            ArrayList list = new ArrayList<>(c.a);
            h.b.a(list);
        }
    }
    public SessionEventSubscriber(bo.app.a0 sessionController) {
        this.manager = sessionController;
    }
}

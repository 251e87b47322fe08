/*
 * Sets the session manager's h to NO_SESSION and then calls d on it. The event payload is ignored,
 * and h is assigned before d runs.
 */
package app.braze.subscribers;

import com.appboy.events.IEventSubscriber;

public final class NoSessionSubscriber implements IEventSubscriber {
    public final bo.app.q session;

    @Override
    public final void trigger(Object obj) {
        bo.app.q sessionManager = this.session;
        sessionManager.h = bo.app.z.NO_SESSION;
        sessionManager.d();
    }

    public NoSessionSubscriber(bo.app.q sessionManager) {
        this.session = sessionManager;
    }
}

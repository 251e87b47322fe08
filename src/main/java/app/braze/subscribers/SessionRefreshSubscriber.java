/*
 * Ignores the event payload and calls p on the controller, the same call SessionStartSubscriber
 * makes during its start sequence.
 */
package app.braze.subscribers;

import com.appboy.events.IEventSubscriber;

public final class SessionRefreshSubscriber implements IEventSubscriber {
    public final bo.app.a0 manager;
    @Override
    public final void trigger(Object obj) {
        bo.app.a0 sessionController = this.manager;
        sessionController.p();
    }
    public SessionRefreshSubscriber(bo.app.a0 sessionController) {
        this.manager = sessionController;
    }
}

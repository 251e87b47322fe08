/*
 * Takes the v4 list from a published u0 event and hands it to the controller's g field, cast to
 * k6, then calls o and n on the controller.
 */
package app.braze.subscribers;

import bo.app.k6;
import bo.app.u0;
import bo.app.v4;

import com.appboy.events.IEventSubscriber;

import java.util.List;

public final class CardsUpdatedSubscriber implements IEventSubscriber {
    public final bo.app.a0 manager;
    @Override
    public final void trigger(Object obj) {
        bo.app.a0 sessionController = this.manager;
        u0 cardsUpdatedEvent = (u0) obj;
        List<v4> triggerActions = cardsUpdatedEvent.a;
        ((k6) sessionController.g).a(triggerActions);
        // o runs before n, the same order SessionDataSubscriber uses when a config response
        // reports true from z().
        sessionController.o();
        sessionController.n();
    }
    public CardsUpdatedSubscriber(bo.app.a0 sessionController) {
        this.manager = sessionController;
    }
}

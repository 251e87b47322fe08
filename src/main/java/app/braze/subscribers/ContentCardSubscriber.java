/*
 * Forwards the single w5 carried by an s0_2 event to the controller's g field, cast to k6. A
 * payload that is not an s0_2 fails the cast with ClassCastException.
 */
package app.braze.subscribers;

import bo.app.k6;
import bo.app.s0_2;
import bo.app.w5;

import com.appboy.events.IEventSubscriber;

public final class ContentCardSubscriber implements IEventSubscriber {
    public final bo.app.a0 manager;
    @Override
    public final void trigger(Object obj) {
        bo.app.a0 sessionController = this.manager;
        s0_2 contentCardsEvent = (s0_2) obj;
        w5 card = contentCardsEvent.a;
        ((k6) sessionController.g).a(card);
    }

    public ContentCardSubscriber(bo.app.a0 sessionController) {
        this.manager = sessionController;
    }
}

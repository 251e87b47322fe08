/*
 * Unpacks a t0 event into its w5 and v4 fields and passes both to the two-argument a method on the
 * controller's g field, cast to k6. A non-t0 payload fails the cast.
 */
package app.braze.subscribers;

import bo.app.k6;
import bo.app.t0;
import bo.app.v4;
import bo.app.w5;

import com.appboy.events.IEventSubscriber;

public final class ContentCardUpdateSubscriber implements IEventSubscriber {
    public final bo.app.a0 manager;
    @Override
    public final void trigger(Object obj) {
        bo.app.a0 sessionController = this.manager;
        t0 updateEvent = (t0) obj;
        w5 card = updateEvent.a;
        v4 triggerAction = updateEvent.b;
        ((k6) sessionController.g).a(card, triggerAction);
    }
    public ContentCardUpdateSubscriber(bo.app.a0 sessionController) {
        this.manager = sessionController;
    }
}

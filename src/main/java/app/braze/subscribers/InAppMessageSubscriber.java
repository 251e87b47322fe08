/*
 * Publishes an InAppMessageEvent for an i0_2 event only when the l6 in the controller's l field
 * accepts the event's v4 trigger action. After publishing, it records the action with the current
 * h4.b() value and stores h4.b() in k on the g field. A rejected action is only logged.
 */
package app.braze.subscribers;

import bo.app.h4;
import bo.app.k6;
import bo.app.l6;
import bo.app.v4;

import com.appboy.events.IEventSubscriber;
import com.appboy.events.InAppMessageEvent;
import com.appboy.support.AppboyLogger;

public final class InAppMessageSubscriber implements IEventSubscriber {
    public final bo.app.a0 manager;
    @Override
    public final void trigger(Object obj) {
        bo.app.a0 sessionController = this.manager;
        bo.app.i0_2 inAppMessageEvent = (bo.app.i0_2) obj;
        v4 triggerAction = inAppMessageEvent.c;
        // Locking on l makes the check, the publish and the recording one unit, so two threads
        // cannot both pass the check for the same action before either has recorded it.
        synchronized (sessionController.l) {
            if (((l6) sessionController.l).a(triggerAction)) {
                ((bo.app.b0) sessionController.k).a(new InAppMessageEvent(inAppMessageEvent.a, inAppMessageEvent.b), InAppMessageEvent.class);
                ((l6) sessionController.l).a(triggerAction, h4.b());
                ((k6) sessionController.g).k = h4.b();
            } else {
                AppboyLogger.d(bo.app.a0.s, "Could not publish in-app message with trigger action id: " + triggerAction.getId());
            }
        }
    }

    public InAppMessageSubscriber(bo.app.a0 sessionController) {
        this.manager = sessionController;
    }
}

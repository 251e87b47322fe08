/*
 * Turns a session end event into a SESSION_END q2 record whose JSON holds the session's x() value
 * under key d. It tags the record with the session id, hands it to the n1 in field c, and then
 * requests an immediate data flush.
 */
package app.braze.subscribers;

import bo.app.i2;
import bo.app.n1;
import bo.app.q2;

import com.appboy.Appboy;
import com.appboy.events.IEventSubscriber;
import com.appboy.support.AppboyLogger;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionEndSubscriber implements IEventSubscriber {
    public final bo.app.a0 manager;
    @Override // com.appboy.events.IEventSubscriber
    public final void trigger(Object obj) {
        bo.app.a0 sessionController = this.manager;
        bo.app.m0_2 sessionEndEvent = (bo.app.m0_2) obj;
        try {
            i2 session = sessionEndEvent.a;
            long duration = session.x();
            JSONObject object = new JSONObject();
            // JSONObject.put throws JSONException for a non-finite number, which the catch below
            // turns into a warning instead of a lost flush.
            object.put("d", duration);
            q2 event = new q2(bo.app.v.SESSION_END, object);
            event.a(session.id);
            ((n1) sessionController.c).b(event);
        } catch (JSONException e) {
            AppboyLogger.w(bo.app.a0.s, "Could not create session end event.");
        }
        // The flush request sits outside the try, so it runs even when building or recording the
        // end event fails.
        Appboy.getInstance(sessionController.d).requestImmediateDataFlush();
    }
    public SessionEndSubscriber(bo.app.a0 sessionController) {
        this.manager = sessionController;
    }
}

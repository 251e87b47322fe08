/*
 * Handles the start of a new session. It records a SESSION_START q2 with an empty JSON payload
 * through the n1 in field c, then calls a on field a, p on the controller and f on field e. It
 * also clears the device object cache's preferences and may request a geofence refresh. Finally it
 * passes two stored timestamps to the same n1.
 */
package app.braze.subscribers;

import bo.app.m1;
import bo.app.n1;
import bo.app.q2;
import bo.app.u1;
import bo.app.v3;

import braze.location.GeofenceRefresher;

import com.appboy.events.IEventSubscriber;
import com.appboy.support.AppboyLogger;

import org.json.JSONObject;

public final class SessionStartSubscriber implements IEventSubscriber {
    public final bo.app.a0 manager;

    @Override
    public final void trigger(Object obj) {
        bo.app.a0 sessionController = this.manager;
        String tag = bo.app.a0.s;
        AppboyLogger.d(tag, "Session start event for new session received.");
        JSONObject object = new JSONObject();
        q2 sessionStartEvent = new q2(bo.app.v.SESSION_START, object);
        ((n1) sessionController.c).b(sessionStartEvent);
        ((m1) sessionController.a).a();
        sessionController.p();
        sessionController.e.f();
        v3 deviceObjectCache = sessionController.f;
        AppboyLogger.v(v3.g, "Device object cache cleared.");
        // edit().clear() removes every key in that SharedPreferences file, and apply() commits the
        // change asynchronously without blocking this thread.
        deviceObjectCache.e.edit().clear().apply();
        // A refresh is requested only when automatic geofence requests are enabled in the
        // configuration held by q. Otherwise the skip is logged.
        if (sessionController.q.getIsAutomaticGeofenceRequestsEnabled()) {
            GeofenceRefresher.requestGeofenceRefresh(sessionController.d, false);
        } else {
            AppboyLogger.d(tag, "Not automatically requesting Braze Geofence refresh on session created event due to configuration.");
        }
        u1 eventPublisher = sessionController.c;
        // Both reads default to 0 when the key is absent, so on first use both values passed to n1
        // are 0.
        long contentCardsUpdatedAt = sessionController.m.b.getLong("last_card_updated_at", 0L);
        long contentCardsLastFullSyncAt = sessionController.m.b.getLong("last_full_sync_at", 0L);
        ((n1) eventPublisher).a(contentCardsUpdatedAt, contentCardsLastFullSyncAt);
    }

    public SessionStartSubscriber(bo.app.a0 sessionController) {
        this.manager = sessionController;
    }
}

/*
 * Applies the server config carried by a k0_2 event to the k1 held in the controller's field i,
 * then passes one config value to the b2 in field j. A null config is logged and skips the k1
 * updates and, because of the second null check, the b2 call as well. With a non-null config, the
 * enabled flag is recomputed and starts registration work only when it changes. The register limit
 * and the two request and report intervals are copied over only when non-negative, so a negative
 * value keeps the current setting.
 */
package app.braze.subscribers;

import bo.app.b2;
import bo.app.k1;
import bo.app.l1;
import bo.app.z2;

import com.appboy.events.IEventSubscriber;
import com.appboy.support.AppboyLogger;

public final class GeofenceConfigSubscriber implements IEventSubscriber {
    public final bo.app.a0 manager;

    @Override
    public final void trigger(Object obj) {
        bo.app.k0_2 serverConfigEvent = (bo.app.k0_2) obj;
        bo.app.a0 sessionController = this.manager;
        k1 geofenceManager = sessionController.i;
        z2 serverConfig = serverConfigEvent.a;
        if (serverConfig == null) {
            AppboyLogger.w(k1.n, "Could not configure geofence manager from server config. Server config was null.");
        } else {
            boolean areGeofencesEnabled = serverConfig.i;
            AppboyLogger.d(k1.n, "Geofences enabled server config value " + areGeofencesEnabled + " received.");
            // Needs both the server flag and the local a(context) check. If the server flag is false,
            // short-circuiting skips the local check.
            boolean geofencesEnabled = areGeofencesEnabled && geofenceManager.a(geofenceManager.context);
            // Only a transition does anything. If the computed flag already equals l, the else
            // branch just logs, so repeated identical configs cause no re-registration.
            if (geofencesEnabled != geofenceManager.l) {
                geofenceManager.l = geofencesEnabled;
                StringBuilder message = new StringBuilder("Geofences enabled status newly set to ");
                message.append(geofenceManager.l);
                message.append(" during server config update.");
                AppboyLogger.i(k1.n, message.toString());
                // On enable, c(false) runs first, then b(true) only if automatic geofence requests
                // are enabled in the configuration held by field b. On disable, b receives the
                // current value of h.
                if (geofenceManager.l) {
                    geofenceManager.c(false);
                    if (geofenceManager.b.getIsAutomaticGeofenceRequestsEnabled()) {
                        geofenceManager.b(true);
                    }
                } else {
                    geofenceManager.b(geofenceManager.h);
                }
            } else {
                StringBuilder message2 = new StringBuilder("Geofences enabled status ");
                message2.append(geofenceManager.l);
                message2.append(" unchanged during server config update.");
                AppboyLogger.d(k1.n, message2.toString());
            }
            int maxNumberToRegister = serverConfig.g;
            // A negative g leaves m as it was. For example, g = -1 keeps the previous limit, while
            // g = 0 sets m to 0.
            if (maxNumberToRegister >= 0) {
                geofenceManager.m = maxNumberToRegister;
                StringBuilder message3 = new StringBuilder("Max number to register newly set to ");
                message3.append(geofenceManager.m);
                message3.append(" via server config.");
                AppboyLogger.i(k1.n, message3.toString());
            }
            l1 geofenceRequestConfig = geofenceManager.j;
            int minTimeSinceLastRequestSeconds = serverConfig.e;
            // The same non-negative rule applies to the request interval stored on the l1 in field
            // j. For example, e = 300 sets g to 300 seconds, and e = -1 leaves it unchanged.
            if (minTimeSinceLastRequestSeconds >= 0) {
                geofenceRequestConfig.g = minTimeSinceLastRequestSeconds;
                AppboyLogger.i(l1.i, "Min time since last geofence request reset via server configuration: " + minTimeSinceLastRequestSeconds + "s.");
            }
            int minTimeSinceLastReportSeconds = serverConfig.f;
            if (minTimeSinceLastReportSeconds >= 0) {
                geofenceRequestConfig.h = minTimeSinceLastReportSeconds;
                AppboyLogger.i(l1.i, "Min time since last geofence report reset via server configuration: " + minTimeSinceLastReportSeconds + "s.");
            }
        }
        b2 geofenceReporter = sessionController.j;
        z2 eventServerConfig = serverConfigEvent.a;
        // This check repeats the one above because the reporter step sits outside the else branch
        // and would otherwise dereference a null config.
        if (eventServerConfig != null) {
            geofenceReporter.a(eventServerConfig.l);
        }
    }

    public GeofenceConfigSubscriber(bo.app.a0 sessionController) {
        this.manager = sessionController;
    }
}

// Stand-in for Braze's geofence refresher: there is no location service here, so a refresh request is
// written to the Braze stand-in's call log (Appboy.manager.calls).
package braze.location;

import android.content.Context;
import com.appboy.Appboy;

public final class GeofenceRefresher {
    private GeofenceRefresher() {}

    public static void requestGeofenceRefresh(Context context, boolean ignoreRateLimit) {
        Appboy.getInstance(context).manager.calls.add("requestGeofenceRefresh(" + ignoreRateLimit + ")");
    }
}

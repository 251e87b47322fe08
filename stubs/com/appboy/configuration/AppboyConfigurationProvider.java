// Stand-in for Braze's AppboyConfigurationProvider: the one setting the SDK stand-in reads. The app sets
// none, so Braze's default holds: automatic geofence requests are on.
package com.appboy.configuration;

import android.content.Context;

public final class AppboyConfigurationProvider {
    public boolean automaticGeofenceRequests = true;

    public AppboyConfigurationProvider(Context context) {}

    public boolean getIsAutomaticGeofenceRequestsEnabled() {
        return automaticGeofenceRequests;
    }
}

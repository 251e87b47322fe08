// Stand-in for Braze's AppboyProperties: the properties of a custom event.
package com.appboy.models.outgoing;

import org.json.JSONObject;

public final class AppboyProperties {
    private final JSONObject json;

    public AppboyProperties(JSONObject json) {
        this.json = json;
    }
}

package app.bridge;

import android.content.Context;

import app.services.ConnectionMonitor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's connection now, for the controller page and as the start of a ConnectionListener.
 */
public class NetworkMonitor {
    public final Context context;

    public NetworkMonitor(Context context) {
        this.context = context;
    }

    public String connectionType() {
        return ConnectionMonitor.connectionType(context);
    }

    public JSONObject connectionInfo() {
        JSONObject info = ConnectionMonitor.connectionInfo(context);
        try {
            info.put("connectionType", connectionType());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return info;
    }
}

/*
 * Keeps the current connection kind as a string and turns system connectivity broadcasts into one
 * of three callbacks that a subclass supplies. The constructor seeds connectionType from the given
 * JSON and registers the receiver, and every broadcast runs changed(). changed() asks the static
 * helpers for the live state and compares it with the stored one. release() undoes the
 * constructor's registration.
 */
package app.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Watches the device's connection from the one described in initialInfo ("connectionType") on, and reports each
 * change: lost, found, or another kind of connection.
 */
public abstract class ConnectionMonitor {
    public static final String NONE = "none";

    public final Context context;
    public String connectionType;
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            changed();
        }
    };

    public ConnectionMonitor(JSONObject initialInfo, Context cx) {
        context = cx;
        // A missing key gives "none", so with initialInfo {} the first broadcast that finds Wi-Fi
        // calls onConnected rather than onConnectionInfoChanged.
        connectionType = initialInfo.optString("connectionType", NONE);
        cx.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public abstract void onDisconnected();

    public abstract void onConnected(String type, JSONObject info);

    public abstract void onConnectionInfoChanged(String type, JSONObject info);

    public void release() {
        context.unregisterReceiver(receiver);
    }

    public void changed() {
        // The field is updated before any callback, so a subclass reading connectionType inside
        // one sees the new value. A broadcast with no change in kind fires nothing.
        String before = connectionType;
        connectionType = connectionType(context);
        if (connectionType.equals(before)) {
            return;
        }
        // Losing the connection is tested first: wifi to none calls onDisconnected, none to
        // cellular calls onConnected, and wifi to cellular calls onConnectionInfoChanged.
        if (NONE.equals(connectionType)) {
            onDisconnected();
        } else if (NONE.equals(before)) {
            onConnected(connectionType, connectionInfo(context));
        } else {
            onConnectionInfoChanged(connectionType, connectionInfo(context));
        }
    }

    /**
     * "wifi", "cellular", another network's type name in lower case, or "none" when not connected.
     */
    public static String connectionType(Context context) {
        NetworkInfo network = activeNetwork(context);
        // No active network and a network that is not yet connected both count as none.
        if (network == null || !network.isConnected()) {
            return NONE;
        } else if (network.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        } else if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "cellular";
        }
        return network.getTypeName().toLowerCase();
    }

    /**
     * The active network's type and subtype names and whether it roams.
     */
    public static JSONObject connectionInfo(Context context) {
        JSONObject info = new JSONObject();
        NetworkInfo network = activeNetwork(context);
        try {
            // Without an active network the object is returned empty, never null.
            if (network != null) {
                info.put("typeName", network.getTypeName());
                info.put("subtypeName", network.getSubtypeName());
                info.put("roaming", network.isRoaming());
            }
        } catch (JSONException e) {
            // Rewraps the checked exception as unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
        return info;
    }

    public static NetworkInfo activeNetwork(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}

/*
 * Forwards connectivity changes from ConnectionMonitor to the owning MobileController, but only
 * while its connectionEnabled flag is set. Connect and disconnect events send just the connection
 * type, with none on disconnect. Info changes send a full connectionInfoChanged message.
 */
package app.bridge;

import android.content.Context;

import app.services.ConnectionMonitor;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionListener extends ConnectionMonitor {

    public final MobileController owner;

    public ConnectionListener(MobileController controller,  JSONObject initialInfo, Context cx) {
        super(initialInfo, cx);
        owner = controller;
    }

    @Override
    public void onDisconnected() {
        MobileController mobileController = owner;
        // The flag is read on every event, so changing it takes effect at once without registering
        // again.
        if (mobileController.connectionEnabled) {
            mobileController.sendConnectionType("none");
        }
    }

    @Override
    public void onConnected(String type, JSONObject info) {
        MobileController mobileController = owner;
        if(mobileController.connectionEnabled) {
            mobileController.sendConnectionType(type);
        }
    }

    @Override
    public void onConnectionInfoChanged(String type, JSONObject info) {
        MobileController mobileController = owner;
        if (mobileController.connectionEnabled) {
            try {
                // The type is written into the caller's own info object before it is serialized as
                // the event payload; on a JSONException the trace is printed and no event is sent.
                info.put("connectionType", type);
                info.toString();
                mobileController.sendToWeb(mobileController.createMessage("connectionInfoChanged",
                        mobileController.createEvent("connectionInfo",
                                info.toString(),
                                null, null, null, null, null, null, null,
                                false)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

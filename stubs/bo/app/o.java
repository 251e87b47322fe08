// Stand-in for the Braze SDK's internal o (its obfuscated name): the network state, read from the ConnectivityManager.
package bo.app;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class o {
    public volatile boolean connected;

    public void a(Intent intent, ConnectivityManager connectivityManager) {
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        connected = network != null && network.isConnected();
    }
}

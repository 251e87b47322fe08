// Stand-in for Braze's push handler: there is no Braze service here, so no message is Braze's to show.
package com.appboy;

import android.content.Context;
import com.google.firebase.messaging.RemoteMessage;

public final class AppboyFirebaseMessagingService {
    private AppboyFirebaseMessagingService() {}

    /** Returns whether Braze handled the message: never, here. */
    public static boolean handleBrazeRemoteMessage(Context context, RemoteMessage message) {
        return false;
    }
}

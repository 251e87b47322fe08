/*
 * Routes push messages to Braze and refreshed tokens to AppsFlyer uninstall tracking.
 */
package video.reface.apA

import com.appboy.AppboyFirebaseMessagingService
import com.appsflyer.AppsFlyerLib
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class OurFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Every message goes to Braze; nothing else here processes it.
        AppboyFirebaseMessagingService.handleBrazeRemoteMessage(this, remoteMessage)
    }

    override fun onNewToken(refreshedToken: String) {
        super.onNewToken(refreshedToken)
        // AppsFlyer needs each new token to keep uninstall tracking working.
        AppsFlyerLib.getInstance().updateServerUninstallToken(applicationContext, refreshedToken)
    }
}

// Stand-in for RevenueCat's Purchases: there is no RevenueCat server here; it keeps the app user id and its alias.
package com.revenuecat.purchases

import android.content.Context
import java.util.UUID

class Purchases private constructor(appUserID: String?) {
    var appUserID: String = appUserID ?: "\$RCAnonymousID:" + UUID.randomUUID().toString().replace("-", "")
        private set

    fun createAlias(newAppUserID: String) {
        appUserID = newAppUserID
    }

    /** The store stand-in holds no purchases for RevenueCat to be told of. */
    fun syncPurchases() {}

    companion object {
        private var instance: Purchases? = null

        @JvmStatic
        val sharedInstance: Purchases
            get() = instance ?: throw UninitializedPropertyAccessException("Purchases is not configured")

        @JvmStatic
        @JvmOverloads
        fun configure(context: Context, apiKey: String, appUserID: String? = null): Purchases =
            Purchases(appUserID).also { instance = it }
    }
}

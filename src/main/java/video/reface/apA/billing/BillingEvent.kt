package video.reface.apA.billing

import com.android.billingclient.api.Purchase
import j0.c.a.a.g

/**
 * Only action is required; result, purchases and token default to null.
 */
data class BillingEvent(
    val action: String,
    val result: g? = null,
    val purchases: List<Purchase>? = null,
    val token: String? = null
)

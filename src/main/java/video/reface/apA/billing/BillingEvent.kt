/*
 * Pairs a billing action label with an optional Play Billing result, purchase list and token, each
 * defaulting to null.
 */
package video.reface.apA.billing

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.BillingResult

data class BillingEvent(
    val action: String,
    val result: BillingResult? = null,
    val purchases: List<Purchase>? = null,
    val token: String? = null
)

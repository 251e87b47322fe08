package video.reface.apA.billing

import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.BillingResult

/**
 * Carries a BillingResult and its SkuDetails list as one value.
 */
data class SkuDetailsResponse(val response: BillingResult, val skuDetailsList: List<SkuDetails>)

package video.reface.apA.billing

import com.android.billingclient.api.SkuDetails
import j0.c.a.a.g

/**
 * Carries a g response and its SkuDetails list as one value.
 */
data class SkuDetailsResponse(val response: g, val skuDetailsList: List<SkuDetails>)

/*
 * Lists the product SKUs that have a trial or are one-time purchases, and derives a billing period
 * label from a SkuDetails SKU by substring match.
 */
package video.reface.apA.billing

import com.android.billingclient.api.SkuDetails

object RefaceProducts {
  @JvmField val SKUS_WITH_TRIAL = setOf(
      "video.reface.apA.bro_annual_50off_1999",
      "video.reface.apA.bro_weekly_299",
  )

  @JvmField val SKUS_ONE_TIME = setOf(
    "video.reface.apA.bro_onetime_299",
  )

  @JvmStatic
  public fun SkuDetails.getPeriodType(): String {
    // The first match wins, so "video.reface.apA.bro_annual_50off_1999" gives "annual", and a SKU
    // with no listed word gives "unknown".
    return when {
      sku.contains("annual", ignoreCase = true) -> "annual"
      sku.contains("monthly", ignoreCase = true) -> "monthly"
      sku.contains("weekly", ignoreCase = true) -> "weekly"
      sku.contains("onetime", ignoreCase = true) -> "onetime"
      else -> "unknown"
    }
  }
}

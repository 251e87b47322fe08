/*
 * Pairs a promo with a flag saying whether ads should be shown.
 */
package video.reface.apA.home.tab

import video.reface.apA.reface.entity.Promo

data class SwapPromoParams(val promo: Promo, val showAds: Boolean)

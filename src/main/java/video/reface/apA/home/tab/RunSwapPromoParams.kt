/*
 * Holds the face and promo that are passed together to start a promo swap.
 */
package video.reface.apA.home.tab

import video.reface.apA.data.Face
import video.reface.apA.reface.entity.Promo

data class RunSwapPromoParams(
    val face: Face,
    val promo: Promo,
)

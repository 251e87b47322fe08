/*
 * Integer position and width, used for PromoResult's face and video params.
 */
package video.reface.apA.reface

import androidx.annotation.Keep

@Keep
data class PromoResultCoords(
    val x: Int,
    val y: Int,
    val width: Int
)

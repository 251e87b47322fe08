/*
 * Promo result: face and video coordinates, a frame URL and swapped path.
 */
package video.reface.apA.reface

import androidx.annotation.Keep

@Keep
data class PromoResult(
    val face_params: PromoResultCoords,
    val video_params: PromoResultCoords,
    val id: Long,
    val frame_url: String,
    val swapped_path: String
)

/*
 * Result of a swap request, with ids, a wait time and optional details.
 */
package video.reface.apA.reface

import androidx.annotation.Keep

@Keep
data class SwapImageResponse(
  val success: Boolean,
  val image_id: String,
  val facemapping: Map<String, Array<String>>,
  val swap_image_id: String,
  val imageInfo: SwapImageInfo?,
  val swapped_image_id: String,
  val time_to_wait: Int,
  val warnings: List<String?>?
)

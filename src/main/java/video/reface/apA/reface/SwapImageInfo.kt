/*
 * Describes one swapped image: its ids, face mapping, watermark flag, timing and status.
 */
package video.reface.apA.reface

import androidx.annotation.Keep

@Keep
data class SwapImageInfo(
  val id: String,
  val image_path: String,
  val original_image_id: String,
  val facemapping: Map<String, Array<String>>,
  val has_watermark: Boolean,
  val processing_time: Float,
  val status: Int,
  val status_description: String
)

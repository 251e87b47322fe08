/*
 * Request body asking for a face swap on an image.
 */
package video.reface.apA.reface

import androidx.annotation.Keep

@Keep
data class SwapImageRequest(
  val image_id: String,
  val facemapping: Map<String, Array<String>>,
  val has_watermark: Boolean,
  val model_version: String?,
  val response_identifier: String
)

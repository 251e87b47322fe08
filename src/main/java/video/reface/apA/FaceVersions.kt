/*
 * Three version strings that Config decodes from remote config JSON with Gson.
 */
package video.reface.apA

import androidx.annotation.Keep

@Keep
data class FaceVersions(
    val promo: String,
    val gifs: String,
    val image: String
)

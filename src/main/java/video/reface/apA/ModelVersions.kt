/*
 * Gson-mapped nullable version strings for image and video swaps, kept from shrinking.
 */
package video.reface.apA

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ModelVersions(
    @SerializedName("swap_image") val swapImage: String?,
    @SerializedName("swap_video") val swapVideo: String?
)

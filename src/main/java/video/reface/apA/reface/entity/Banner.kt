/*
 * Home-screen banner parsed from JSON, with an image of given width and height, a title, an anchor
 * URL and the audience required by IHomeContent.
 */
package video.reface.apA.reface.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Banner(
    @SerializedName("id") val id: Long,
    @SerializedName("title") val title: String,
    @SerializedName("width") val width: Int,
    @SerializedName("height") val height: Int,
    @SerializedName("image_url") val imageUrl: String,
    @SerializedName("anchor_url") val anchorUrl: String,
    @SerializedName("audience") override val audience: AudienceType,
) : IHomeContent

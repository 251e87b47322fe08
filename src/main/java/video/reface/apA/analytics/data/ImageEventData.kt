/*
 * Holds the image fields of an analytics event and renders them as a map with image_ prefixed
 * keys.
 */
package video.reface.apA.analytics.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import video.reface.apA.clearNulls

@Parcelize
data class ImageEventData(
    val id: String?,
    val imageSource: String,
    val imageTitle: String?
) : IEventData, Parcelable {

    override fun toMap(): Map<String, Any?> {
        // id and imageTitle have no defaults, so callers must pass them, even as null.
        return mapOf(
            "image_id" to id,
            "image_source" to imageSource,
            "image_title" to imageTitle
        ).clearNulls()
    }
}

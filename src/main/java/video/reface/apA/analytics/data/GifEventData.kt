/*
 * Holds the GIF fields of an analytics event as a parcelable value. It turns them into a map keyed
 * by snake_case event property names.
 */
package video.reface.apA.analytics.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import video.reface.apA.clearNulls

@Parcelize
data class GifEventData(
    val id: String?,
    val gifSource: String,
    val searchQuery: String? = null,
    val gifCategoryTitle: String? = null,
    val gifCategoryId: String? = null
) : IEventData, Parcelable {

    override fun toMap(): Map<String, Any?> {
        // Only gifSource is non-null, so any of the other four values may reach clearNulls as
        // null.
        return mapOf(
            "gif_id" to id,
            "gif_source" to gifSource,
            "search_query" to searchQuery,
            "gif_category_title" to gifCategoryTitle,
            "gif_category_id" to gifCategoryId
        ).clearNulls()
    }
}

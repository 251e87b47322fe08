/*
 * Holds the promo fields of an analytics event and renders them as a map with promo_ prefixed
 * keys.
 */
package video.reface.apA.analytics.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import video.reface.apA.clearNulls

@Parcelize
data class PromoEventData(
    val id: String,
    val title: String,
    val source: String,
    val createBy: String
) : IEventData, Parcelable {

    override fun toMap(): Map<String, Any?> {
        // All four properties are non-null, so this map gives clearNulls no nulls; createBy is
        // sent as promo_created_by.
        return mapOf(
            "promo_id" to id,
            "promo_title" to title,
            "promo_source" to source,
            "promo_created_by" to createBy
        ).clearNulls()
    }
}

/*
 * Collection layouts, mapped from the JSON strings waterfall_h, waterfall_v and row.
 */
package video.reface.apA.reface.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class HomeCollectionLayoutType {
    @SerializedName("waterfall_h") HORIZONTAL,
    @SerializedName("waterfall_v") VERTICAL,
    @SerializedName("row") ROW
}

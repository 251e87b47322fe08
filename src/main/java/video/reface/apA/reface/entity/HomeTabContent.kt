/*
 * Gson model of one home tab: an integer id plus its list of polymorphic content entries.
 */
package video.reface.apA.reface.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class HomeTabContent(
    @SerializedName("id") val id: Int,
    @SerializedName("content") val content: List<IHomeContent>
)

/*
 * Home-screen collection parsed from JSON, holding its title, page count, item kind and layout, a
 * list of ICollectionItem entries and the audience IHomeContent requires.
 */
package video.reface.apA.reface.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class HomeCollection(
    @SerializedName("id") val id: Long,
    @SerializedName("title") val title: String,
    @SerializedName("page_count") val pages: Int,
    @SerializedName("item_type") val itemType: HomeCollectionItemType,
    @SerializedName("layout") val layout: HomeCollectionLayoutType,
    @SerializedName("items") val items: List<ICollectionItem>,
    @SerializedName("audience") override val audience: AudienceType,
) : IHomeContent

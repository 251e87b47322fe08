/*
 * Gson-mapped promo entry with a title, image URL, video id, share text, persons, author, size and
 * audience. HomeTabContentDeserializer builds it for "promo" entries. Being Serializable, it needs
 * Person, Author and AudienceType to be serializable as well.
 */
package video.reface.apA.reface.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import video.reface.apA.reface.Person

@Keep
data class Promo(
    @SerializedName("id")
    val id: Long,
    @SerializedName("title")
    val title: String,
    @SerializedName("image_url")
    val imageUrl: String,
    @SerializedName("video_id")
    val videoId: String,
    @SerializedName("share_text")
    val shareText: String,
    @SerializedName("persons")
    val persons: ArrayList<Person>,
    @SerializedName("author")
    val author: Author,
    @SerializedName("width")
    val width: Int,
    @SerializedName("height")
    val height: Int,
    @SerializedName("audience") override val audience: AudienceType,
) : IHomeContent, Serializable

/*
 * Turns each home content JSON object into an IHomeContent by reading its "type" field and
 * decoding its "content" object as a Promo, a Banner or a HomeCollection. Collections get their
 * own Gson, derived from RefaceApi.gson, with an item deserializer chosen by "item_type". Any type
 * not listed yields UnknownContent.
 */
package video.reface.apA.reface.entity

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import video.reface.apA.reface.RefaceApi

class HomeTabContentDeserializer : JsonDeserializer<IHomeContent> {

    val promoType = object : TypeToken<Promo>() {}.type
    val collectionType = object : TypeToken<HomeCollection>() {}.type
    val bannerType = object : TypeToken<Banner>() {}.type

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): IHomeContent {
        val jsonObject = json.asJsonObject
        // A missing "type" field fails here; it does not fall back to UnknownContent.
        val type = jsonObject["type"].asString
        val jsonElement: JsonElement = jsonObject["content"]
        return when (type) {
            "promo" -> context.deserialize(jsonElement, promoType)
            "banner" -> {
                context.deserialize(jsonElement, bannerType)
            }
            "collection" -> {
                val collectionObject = jsonElement.asJsonObject
                // A new builder per collection keeps the item adapter registration out of the
                // shared RefaceApi.gson.
                val gsonBuilder = RefaceApi.gson.newBuilder()
                val collectionItemType = HomeCollectionItemType.fromString(collectionObject["item_type"].asString)
                // Collection items are parsed with a deserializer matching the declared item type
                when (collectionItemType) {
                    HomeCollectionItemType.GIF -> gsonBuilder.registerTypeAdapter(
                        ICollectionItem::class.java,
                        GifItemDeserializer()
                    )
                    HomeCollectionItemType.IMAGE -> gsonBuilder.registerTypeAdapter(
                        ICollectionItem::class.java,
                        ImageItemDeserializer()
                    )
                    // Known item types make the when yield the builder, so null here skips
                    // decoding and the collection becomes UnknownContent.
                    HomeCollectionItemType.UNKNOWN -> null
                }?.let {
                    gsonBuilder.create().fromJson<IHomeContent>(jsonElement, collectionType)
                } ?: UnknownContent
            }
            else -> UnknownContent
        }
    }
}

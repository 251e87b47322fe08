/*
 * Maps a collection's item_type string to an enum whose typeToken gives the list type for parsing
 * that collection's items. Deserializer reads the JSON string through fromString, so unrecognised
 * values become UNKNOWN rather than failing.
 */
package video.reface.apA.reface.entity

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import video.reface.apA.data.Gif
import video.reface.apA.data.Image

@Keep
enum class HomeCollectionItemType {
    GIF {
        override val typeToken: Type
            get() = object : TypeToken<List<Gif>>() {}.type
    },
    IMAGE {
        override val typeToken: Type
            get() = object : TypeToken<List<Image>>() {}.type
    },
    UNKNOWN {
        // Reading typeToken on UNKNOWN throws IllegalStateException, so callers must check for
        // this case first.
        override val typeToken: Type
            get() = error("unsupported")
    };

    abstract val typeToken: Type

    companion object {
        /**
         * Matching is exact and case-sensitive, so "GIF" maps to UNKNOWN.
         */
        fun fromString(value: String): HomeCollectionItemType = when (value) {
            "gif" -> GIF
            "image" -> IMAGE
            else -> UNKNOWN
        }
    }

    class Deserializer : JsonDeserializer<HomeCollectionItemType> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext?
        ): HomeCollectionItemType {
            return fromString(json.asString)
        }
    }
}

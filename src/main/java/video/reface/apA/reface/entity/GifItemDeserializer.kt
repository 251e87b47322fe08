/*
 * Gson deserializer for Gif that runs the default mapping, then swaps a null webp_path for an
 * empty string.
 */
package video.reface.apA.reface.entity

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import video.reface.apA.data.Gif

class GifItemDeserializer : JsonDeserializer<Gif> {
    private val gifType = object : TypeToken<Gif>() {}.type

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Gif {
        val gif = context.deserialize<Gif>(json, gifType)

        // A missing webp path is replaced with an empty one
        return if (gif.webp_path == null) {
            // copy builds a new Gif with only this field changed, so all other parsed values are
            // kept.
            gif.copy(webp_path = "")
        } else gif
    }
}

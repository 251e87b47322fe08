/*
 * Decodes a collection item by handing the JSON to the Gson context with a fixed Image type,
 * whatever ICollectionItem type was requested. HomeTabContentDeserializer registers it for IMAGE
 * collections.
 */
package video.reface.apA.reface.entity

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import video.reface.apA.data.Image

class ImageItemDeserializer : JsonDeserializer<ICollectionItem> {
    private val imageType = object : TypeToken<Image>() {}.type

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ICollectionItem = context.deserialize<ICollectionItem>(json, imageType)
}

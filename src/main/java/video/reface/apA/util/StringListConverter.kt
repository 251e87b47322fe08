/*
 * Parses a JSON array of strings into a List<String> with Gson, using a TypeToken for the element
 * type.
 */
package video.reface.apA.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class StringListConverter {
    @JvmField val gson = Gson()
    private val type: Type = object : TypeToken<List<String>>() {}.type

    fun jsonToList(value: String): List<String> {
        return gson.fromJson(value, type)
    }
}

/*
 * Room converter that reads stored JSON text into an Author through Gson, and treats null or empty
 * text as no author.
 */
package video.reface.apA.data

import androidx.room.TypeConverter
import com.google.gson.Gson
import video.reface.apA.reface.entity.Author

class AuthorTypeConverter {
    @JvmField val gson = Gson()

    @TypeConverter
    fun stringToObj(value: String?): Author? {
        return if (value != null && value != "") gson.fromJson(value, Author::class.java) else null
    }
}

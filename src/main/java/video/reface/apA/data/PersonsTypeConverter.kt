/*
 * Turns a JSON array string into a list of Person objects, using one Gson instance and one list
 * type token held per converter.
 */
package video.reface.apA.data

import com.google.gson.Gson

import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import video.reface.apA.reface.Person

/**
 * Converts a JSON string into a list of [Person]s
 *
 */
class PersonsTypeConverter {

    @JvmField
    val gson = Gson()
    @JvmField
    val listType: Type = object : TypeToken<List<Person?>?>() {}.type

    fun stringToList(data: String?): List<Person> {
        if (data == null || data == "")
            return emptyList()

        return gson.fromJson(data, listType)
    }
}

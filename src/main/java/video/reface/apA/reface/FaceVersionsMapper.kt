/*
 * Posts a list of face ids to faceversions and parses the reply into a map from string keys to
 * lists of strings.
 */
package video.reface.apA.reface

import com.google.gson.reflect.TypeToken
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class FaceVersionsMapper(
    val reface: Reface,
    val faceIds: List<String>
) : Function<Any, Single<Map<String, List<String>>>> {
    override fun apply(connected: Any): Single<Map<String, List<String>>> {
        // The value is only cast and is never read afterwards.
        connected as Boolean
        val api = reface.api
        // Gson writes the list as a JSON array, for example {"face_ids":["a","b"]}.
        val body = mapOf(Pair("face_ids", faceIds))
        // The anonymous TypeToken keeps the generic Map type, so Gson parses the nested lists. No
        // auth headers or retry are applied.
        val single = api.http
            .post("${api.baseV1}/faceversions", null, RefaceApi.gson.toJson(body))
            .subscribeOn(Schedulers.io())
            .map { RefaceApi.gson.fromJson<Map<String, List<String>>>(it, object : TypeToken<Map<String, List<String>>>() {}.type) }
        return api.mapRefaceErrors(single)
    }
}

/*
 * Fetches the tag list on the IO scheduler as a JSON string array and maps errors; the argument is
 * ignored.
 */
package video.reface.apA.reface

import com.google.gson.reflect.TypeToken
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class TagsFetcher(private val reface: Reface) : Function<Any, Single<List<String>>> {
    override fun apply(connected: Any): Single<List<String>> {
        return with(reface.api) {

            http
                .get("$baseV1/tag-list")
                .subscribeOn(Schedulers.io())
                .map { RefaceApi.gson.fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type) }
                .let(::mapRefaceErrors)
        }
    }

}

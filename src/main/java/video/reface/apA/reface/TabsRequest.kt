/*
 * Fetches the list of home tabs on the IO scheduler, unwraps the tabs field from the response and
 * maps errors; retry is left to TabsFetcher.
 */
package video.reface.apA.reface

import java.util.Locale
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import video.reface.apA.reface.entity.HomeTab

class TabsRequest(private val fetcher: TabsFetcher, private val country: String?) : Function<Any, Single<List<HomeTab>>> {
    override fun apply(connected: Any): Single<List<HomeTab>> {
        return with(fetcher.reface.api) {
            // Same locale rule as for tab content: lowercased with Locale.US, and omitted when
            // country is null.
            val url = baseV1 + "/index/layout/tabs" +
                if (country != null) {
                    "?locale=${country.toLowerCase(Locale.US)}"
                } else {
                    ""
                }

            http
                .get(url)
                .subscribeOn(Schedulers.io())
                .map { RefaceApi.gson.fromJson(it, HomeTab.HomeTabResponse::class.java) }
                .map { it.tabs }
                .let(::mapRefaceErrors)
        }
    }

}

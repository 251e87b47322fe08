/*
 * Fetches one home tab's content from the tab layout endpoint on the IO scheduler, parses it into
 * HomeTabContent and maps errors; retry is left to TabContentFetcher.
 */
package video.reface.apA.reface

import java.util.Locale
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import video.reface.apA.reface.entity.HomeTabContent

class TabContentRequest(private val fetcher: TabContentFetcher, private val country: String?) : Function<Any, Single<HomeTabContent>> {
    override fun apply(connected: Any): Single<HomeTabContent> {
        return with(fetcher.reface.api) {
            // The country is lowercased with Locale.US, so the query does not change with the
            // device locale: country "US" gives "?locale=us". A null country adds no query.
            val url = baseV1 + "/index/layout/tabs/" + fetcher.tabId + if (country != null) "?locale=${country.toLowerCase(Locale.US)}" else ""
            http
                .get(url)
                .subscribeOn(Schedulers.io())
                .map { RefaceApi.gson.fromJson(it, HomeTabContent::class.java) }
                .let(::mapRefaceErrors)
        }
    }

}

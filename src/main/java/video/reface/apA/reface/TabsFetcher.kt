/*
 * Loads the home tab list for a country by running the network check and then TabsRequest under
 * defaultRetry, mapping no-internet errors last.
 */
package video.reface.apA.reface

import io.reactivex.Single
import io.reactivex.functions.Function
import video.reface.apA.reface.entity.HomeTab

class TabsFetcher(val reface: Reface) : Function<String, Single<List<HomeTab>>> {
    override fun apply(country: String): Single<List<HomeTab>> {
        // The network check runs first, and the retry wraps both.
        return reface.networkCheck()
            .flatMap(TabsRequest(this, country))
            .let { reface.defaultRetry(it, "indexTab") }
            .let(reface::mapNoInternetErrors)
    }
}

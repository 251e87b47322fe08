/*
 * Loads content for one home tab and country. The network check's result feeds TabContentRequest,
 * and no-internet errors are mapped last, after defaultRetry gives up.
 */
package video.reface.apA.reface

import io.reactivex.Single
import io.reactivex.functions.Function
import video.reface.apA.reface.entity.HomeTabContent

class TabContentFetcher(val reface: Reface, val tabId: Long) : Function<String, Single<HomeTabContent>> {
    override fun apply(country: String): Single<HomeTabContent> {
        // The network check runs first, and the retry wraps both steps.
        return reface.networkCheck()
            .flatMap(
                TabContentRequest(this, country)
            )
            .let { reface.defaultRetry(it, "tabContent") }
            .let(reface::mapNoInternetErrors)
    }
}

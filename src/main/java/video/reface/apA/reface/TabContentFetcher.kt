package video.reface.apA.reface

import io.reactivex.Single
import io.reactivex.functions.Function
import video.reface.apA.reface.entity.HomeTabContent

class TabContentFetcher(val reface: Reface, val tabId: Long) : Function<String, Single<HomeTabContent>> {
    override fun apply(o: String): Single<HomeTabContent> {
        // The country string; the network check runs first, and the retry wraps both steps.
        o as String

        return reface.networkCheck()
            .flatMap(
                TabContentRequest(this, o)
            )
            .let { reface.defaultRetry(it, "tabContent") }
            .let(reface::mapNoInternetErrors)
    }
}

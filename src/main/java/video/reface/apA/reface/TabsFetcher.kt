package video.reface.apA.reface

import io.reactivex.Single
import io.reactivex.functions.Function
import video.reface.apA.reface.entity.HomeTab

class TabsFetcher(val reface: Reface) : Function<String, Single<List<HomeTab>>> {
    override fun apply(o: String): Single<List<HomeTab>> {
        // The country string; the network check runs first, and the retry wraps both.
        o as String
        return reface.networkCheck()
            .flatMap(TabsRequest(this, o))
            .let { reface.defaultRetry(it, "indexTab") }
            .let(reface::mapNoInternetErrors)
    }
}

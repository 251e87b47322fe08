package video.reface.apA.reface

import m0.b.a0.h

class TabsFetcher(val reface: Reface) : h<Any, Any> {
    override fun apply(o: Any): Any {
        // The country string; the network check runs first, and the retry wraps both.
        o as String
        return reface.networkCheck()
            .k(TabsRequest(this, o))
            .let { reface.defaultRetry(it, "indexTab") }
            .let(reface::mapNoInternetErrors)
    }
}

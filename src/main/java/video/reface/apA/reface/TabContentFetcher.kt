package video.reface.apA.reface

import m0.b.a0.h

class TabContentFetcher(val reface: Reface, val tabId: Long) : h<Any, Any> {
    override fun apply(o: Any): Any {
        // The country string; the network check runs first, and the retry wraps both steps.
        o as String

        return reface.networkCheck()
            .k(
                TabContentRequest(this, o)
            )
            .let { reface.defaultRetry(it, "tabContent") }
            .let(reface::mapNoInternetErrors)
    }
}

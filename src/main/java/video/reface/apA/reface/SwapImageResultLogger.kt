package video.reface.apA.reface

import m0.b.a0.f
import video.reface.apA.breadcrumb

class SwapImageResultLogger(private val mapper: SwapImageAuthMapper) : f<Any> {
    /**
     * Only records a breadcrumb; the cast fails for anything but SwapResult.
     */
    override fun accept(o: Any) {
        o as SwapResult
        breadcrumb(mapper.reface.javaClass.simpleName, "swap image requested")
    }
}

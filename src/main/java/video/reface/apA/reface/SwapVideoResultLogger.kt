package video.reface.apA.reface

import m0.b.a0.f
import video.reface.apA.breadcrumb

class SwapVideoResultLogger(private val mapper: SwapVideoRequester) : f<Any> {
    /**
     * Only records a breadcrumb; the cast fails for anything but SwapResult.
     */
    override fun accept(o: Any) {
        o as SwapResult
        breadcrumb(mapper.reface.javaClass.simpleName, "swap video requested")
    }
}

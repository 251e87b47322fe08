package video.reface.apA.reface

import m0.b.a0.f
import video.reface.apA.breadcrumb

class CheckStatusLogger(val owner: CheckStatusStep) : f<Any> {
    override fun accept(o: Any) {
        // Input other than SwapResult throws ClassCastException, so no breadcrumb is written.
        o as SwapResult
        breadcrumb(owner.reface.javaClass.simpleName, "swap status checked")
    }
}

package video.reface.apA.reface

import io.reactivex.functions.Consumer
import video.reface.apA.breadcrumb

class CheckStatusLogger(val owner: CheckStatusStep) : Consumer<Any> {
    override fun accept(o: Any) {
        // Input other than SwapResult throws ClassCastException, so no breadcrumb is written.
        o as SwapResult
        breadcrumb(owner.reface.javaClass.simpleName, "swap status checked")
    }
}

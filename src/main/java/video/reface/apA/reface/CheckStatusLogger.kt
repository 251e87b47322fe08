/*
 * Casts each result to SwapResult and records a breadcrumb under the class name of the owning
 * step's Reface.
 */
package video.reface.apA.reface

import io.reactivex.functions.Consumer
import video.reface.apA.breadcrumb

class CheckStatusLogger(val owner: CheckStatusStep) : Consumer<Any> {
    override fun accept(result: Any) {
        result as SwapResult
        breadcrumb(owner.reface.javaClass.simpleName, "swap status checked")
    }
}

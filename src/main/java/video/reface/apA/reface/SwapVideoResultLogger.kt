/*
 * Logs a breadcrumb when a swap-video request succeeds, using the SwapVideoRequester's Reface for
 * the tag; a non-SwapResult value makes the cast throw.
 */
package video.reface.apA.reface

import io.reactivex.functions.Consumer
import video.reface.apA.breadcrumb

class SwapVideoResultLogger(private val mapper: SwapVideoRequester) : Consumer<Any> {
    override fun accept(result: Any) {
        result as SwapResult
        breadcrumb(mapper.reface.javaClass.simpleName, "swap video requested")
    }
}

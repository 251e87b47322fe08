package video.reface.apA.reface

import io.reactivex.Single
import io.reactivex.functions.Function

/** Asks the status of one swap with the auth it receives. */
class CheckStatusStep(val reface: Reface, private val swapId: String) : Function<Auth, Single<SwapResult>> {
    override fun apply(auth: Auth): Single<SwapResult> {
        return reface.defaultRetry(reface.api.checkStatus(swapId, auth), "swapVideo")
            .doOnSuccess(CheckStatusLogger(this))
    }
}

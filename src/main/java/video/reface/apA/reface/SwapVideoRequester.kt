package video.reface.apA.reface

import io.reactivex.Single
import io.reactivex.functions.Function

/** Sends one swap-video request for the auth it receives; the model version is read per call. */
class SwapVideoRequester(
    val reface: Reface,
    private val videoId: String,
    private val personFaceMapping: Map<String, Array<String>>,
    private val watermark: Boolean,
    private val async: Boolean,
    private val adtoken: String
) : Function<Auth, Single<SwapResult>> {
    override fun apply(auth: Auth): Single<SwapResult> {
        return reface.defaultRetry(reface.api.swapVideo(videoId, personFaceMapping, watermark, async,
                reface.remoteConfig.swapModelVersion.swapVideo, auth, adtoken), "swapVideo")
            .doOnSuccess(SwapVideoResultLogger(this))
    }
}

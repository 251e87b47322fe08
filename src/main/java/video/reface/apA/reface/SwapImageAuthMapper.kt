/*
 * Posts a swap-image request for one image and face mapping using the given auth, on the IO
 * scheduler, and parses the reply into a SwapResult. Raw errors pass through mapRefaceErrors
 * before defaultRetry, so the retry sees mapped errors and resubscribes the whole POST. A success
 * is logged with a breadcrumb.
 */
package video.reface.apA.reface

import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import video.reface.apA.sentryError

class SwapImageAuthMapper(
    val reface: Reface,
    private val imageId: String,
    private val personFaceMapping: Map<String, Array<String>>,
    private val watermark: Boolean,
    private val adtoken: String
) : Function<Auth, Single<SwapResult>> {
    override fun apply(auth: Auth): Single<SwapResult> {

        // Inside with, http, base and swapTargetFaceVersion come from reface.api. The model
        // version is read from remote config on each call.
        return with(reface.api) {
            http
                .post(
                    "$base/$swapTargetFaceVersion/swapimage",
                    auth.toHeaders(),
                    RefaceApi.gson.toJson(
                        SwapImageRequest(
                            image_id = imageId,
                            facemapping = personFaceMapping,
                            has_watermark = watermark,
                            model_version = reface.remoteConfig.swapModelVersion.swapImage,
                            response_identifier = adtoken
                        )
                    )
                )
                .subscribeOn(Schedulers.io())
                .map { RefaceApi.gson.fromJson(it, SwapImageResponse::class.java) }
                .map {
                    // Warnings are only reported; imageInfo marks the swap as finished.
                    it.warnings?.forEach { warning -> sentryError("SwapImage", "$warning") }
                    // A reply without imageInfo becomes Processing, carrying the server's wait
                    // time and swapped image id.
                    if (it.imageInfo != null) SwapResult.Ready(it.imageInfo.image_path) else SwapResult.Processing(it.time_to_wait, it.swapped_image_id)
                }
                .let(::mapRefaceErrors)
                .let { reface.defaultRetry(it, "swapImage") }
                .doOnSuccess(
                    SwapImageResultLogger(this@SwapImageAuthMapper)
                )
        }
    }

}

package video.reface.apA.reface

import m0.b.a0.h
import m0.b.g0.a

/**
 * Sends one swap-image request for the auth it receives, with fields fixed at construction.
 */
class SwapImageAuthMapper(
    val reface: Reface,
    private val imageId: String,
    private val personFaceMapping: Map<String, List<Long>>,
    private val watermark: Boolean,
    private val adtoken: String
) : h<Any, Any> {
    override fun apply(o: Any): Any {
        // The auth only supplies request headers; the body comes from the constructor fields.
        o as Auth

        // swapModelVersion is read on every call, so a remote config change applies to the next
        // swap.
        return with(reface.api) {
            http
                .post(
                    "$base/$swapTargetFaceVersion/swapimage",
                    o.toHeaders(),
                    RefaceApi.gson.i(
                        SwapImageRequest(
                            id = imageId,
                            personFaceMapping = personFaceMapping,
                            watermark = watermark,
                            modelVersion = reface.remoteConfig.swapModelVersion.swapImage,
                            adtoken = adtoken
                        )
                    )
                )
                .s(a.c)
                .m(
                    RefaceApiSwapImageResponseMapper(this)
                )
                .m(RefaceApiSwapImageErrorMapper)
                .let(::mapRefaceErrors)
                .let { reface.defaultRetry(it, "swapImage") }
                .j(
                    SwapImageResultLogger(this@SwapImageAuthMapper)
                )
        }
    }

}

/*
 * Produces a Completable that posts a face_id to remove-face without auth headers and converts
 * request errors through mapRefaceErrors.
 */
package video.reface.apA.reface

import io.reactivex.Completable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class FaceVersionDeleteMapper(
    val reface: Reface,
    val faceId: String
) : Function<Any, Completable> {
    override fun apply(connected: Any): Completable {
        // The value is only cast, so false still sends the request.
        connected as Boolean
        val api = reface.api
        // This is sent as a one-field JSON object, for example {"face_id":"abc"}.
        val body = mapOf(Pair("face_id", faceId))
        // Unlike addvideo, no defaultRetry wraps this call.
        val single = api.http
            .post("${api.baseV1}/remove-face", null, RefaceApi.gson.toJson(body))
            .subscribeOn(Schedulers.io())
        // completes or fails with the request, ignoring its body
        return api.mapRefaceErrors(single).ignoreElement()
    }
}

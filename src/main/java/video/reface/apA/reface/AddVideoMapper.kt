/*
 * Turns a URL and Auth pair into a Single that posts an add-video request and yields the VideoInfo
 * parsed from the reply.
 */
package video.reface.apA.reface

import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class AddVideoMapper(val reface: Reface) : Function<Pair<String, Auth>, Single<VideoInfo>> {
    override fun apply(urlAndAuth: Pair<String, Auth>): Single<VideoInfo> {
        // The input is a Pair holding the URL String and the Auth.
        val url = urlAndAuth.first
        val auth = urlAndAuth.second
        val api = reface.api
        // Only the URL differs between requests; the two float values and false are sent unchanged
        // every time.
        val req = AddVideoRequest(url, 0.0f, 15.0f, false)
        // The path uses swapTargetFaceVersion rather than a fixed version, and the request runs on
        // the io scheduler.
        val single = api.http
            .post("${api.base}/${api.swapTargetFaceVersion}/addvideo", auth.toHeaders(), RefaceApi.gson.toJson(req))
            .subscribeOn(Schedulers.io())
            .map { RefaceApi.gson.fromJson(it, AddVideoResponse::class.java) }
            .map { it.videoInfo }
        // mapRefaceErrors translates errors first, so defaultRetry, labelled "addVideo", sees the
        // translated errors.
        return reface.defaultRetry(api.mapRefaceErrors(single), "addVideo")
    }
}

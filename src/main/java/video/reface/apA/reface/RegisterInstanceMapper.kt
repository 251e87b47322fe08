/*
 * Given an Auth, posts a registration request with a fixed package name, purchases and the given
 * identifiers to mobileHello, then parses the reply.
 */
package video.reface.apA.reface

import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class RegisterInstanceMapper(
    val reface: Reface,
    val appsflyerId: String,
    val instanceId: String,
    val intercomId: String,
    val gaid: String,
    val purchases: List<Any>
) : Function<Auth, Single<UserInstanceRegistrationResponse>> {
    override fun apply(auth: Auth): Single<UserInstanceRegistrationResponse> {
        val api = reface.api
        // Arguments are positional, so their order must match the UserInstanceRegistrationRequest
        // constructor. The package name is a fixed string, not read from the app.
        val req = UserInstanceRegistrationRequest(
            "video.reface.apA",
            purchases,
            appsflyerId,
            instanceId,
            intercomId,
            gaid
        )
        val single = api.http
            .post("${api.baseV1}/mobileHello", auth.toHeaders(), RefaceApi.gson.toJson(req))
            .subscribeOn(Schedulers.io())
            .map { RefaceApi.gson.fromJson(it, UserInstanceRegistrationResponse::class.java) }
        // Auth headers are sent, and the call is wrapped in defaultRetry labelled
        // "registerInstance" after mapRefaceErrors.
        return reface.defaultRetry(api.mapRefaceErrors(single), "registerInstance")
    }
}

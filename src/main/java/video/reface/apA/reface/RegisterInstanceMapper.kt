package video.reface.apA.reface

import m0.b.a0.h
import m0.b.g0.a

class RegisterInstanceMapper(
    val reface: Reface,
    val appsflyerId: String,
    val instanceId: String,
    val intercomId: String,
    val gaid: String,
    val purchases: List<Any>
) : h<Any, Any> {
    override fun apply(auth: Any): Any {
        auth as Auth

        val api = reface.api
        // The four ids are all Strings passed by position, so swapping two still compiles but
        // sends wrong values.
        val req = UserInstanceRegistrationRequest(
            "video.reface.apA",
            purchases,
            appsflyerId,
            instanceId,
            intercomId,
            gaid
        )
        val single = api.http
            .post("${api.base1}/mobileHello", auth.toHeaders(), RefaceApi.gson.i(req))
            .s(a.c)
            .m(`RefaceApi$registerInstance$1`(api))
        return reface.defaultRetry(api.mapRefaceErrors(single), "registerInstance")
    }
}

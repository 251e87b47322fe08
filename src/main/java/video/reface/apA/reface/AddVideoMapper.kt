package video.reface.apA.reface

import m0.b.a0.h
import m0.b.g0.a
import o0.e

class AddVideoMapper(val reface: Reface) : h<Any, Any> {
    override fun apply(o: Any): Any {
        // The input must be an e holding the URL String and the Auth; any other shape throws
        // ClassCastException.
        o as e<*, *>
        val url = o.a_4 as String
        val auth = o.b as Auth
        val api = reface.api
        val req = AddVideoRequest(url, 0.0f, 15.0f, false)
        val single = api.http
            .post("${api.base}/${api.swapTargetFaceVersion}/addvideo", auth.toHeaders(), RefaceApi.gson.i(req))
            .s(a.c)
            .m(`RefaceApi$addVideo$1`(api))
            .m(`RefaceApi$addVideo$2`.INSTANCE)
        return reface.defaultRetry(api.mapRefaceErrors(single), "addVideo")
    }
}

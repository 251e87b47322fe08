package video.reface.apA.reface

import j0.s.a.a.g
import m0.b.a0.h
import m0.b.g0.a
import o0.e

class FaceVersionsMapper(
    val reface: Reface,
    val faceIds: List<String>
) : h<Any, Any> {
    override fun apply(o: Any): Any {
        o as Boolean
        val api = reface.api
        // All ids go in one request under face_ids; an empty list is still sent.
        val body = g.V(e("face_ids", faceIds))
        val single = api.http
            .post("${api.base1}/faceversions", null, RefaceApi.gson.i(body))
            .s(a.c)
            .m(`RefaceApi$faceVersions$1`(api))
        return api.mapRefaceErrors(single)
    }
}

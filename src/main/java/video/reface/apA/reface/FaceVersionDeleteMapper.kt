package video.reface.apA.reface

import j0.s.a.a.g
import m0.b.a0.h
import m0.b.b0.e.a.j
import m0.b.g0.a
import o0.e

class FaceVersionDeleteMapper(
    val reface: Reface,
    val faceId: String
) : h<Any, Any> {
    override fun apply(o: Any): Any {
        o as Boolean
        val api = reface.api
        val body = g.V(e("face_id", faceId))
        // Sent with null headers, unlike the Auth calls; the body holds only face_id.
        val single = api.http
            .post("${api.base1}/remove-face", null, RefaceApi.gson.i(body))
            .s(a.c)
        // completes or fails with the request, ignoring its body
        return j(api.mapRefaceErrors(single))
    }
}

package video.reface.apA.reface

import m0.b.a0.h
import m0.b.b0.e.a.j
import m0.b.g0.a

class RemoveUserDataMapper(val reface: Reface) : h<Any, Any> {
    override fun apply(auth: Any): Any {
        auth as Auth
        val api = reface.api
        val single = api.http
            .post("${api.base1}/remove-user-data", auth.toHeaders(), "")
            .s(a.c)
        // completes or fails with the request, ignoring its body
        val completable = j(api.mapRefaceErrors(single))
        return reface.defaultRetry(completable, "removeUserData")
    }
}

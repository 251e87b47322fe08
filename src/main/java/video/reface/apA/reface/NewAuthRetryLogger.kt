package video.reface.apA.reface

import j0.l.a.a.g
import m0.b.a0.f
import video.reface.apA.breadcrumb

class NewAuthRetryLogger(val reface: Reface) : f<Any> {
    override fun accept(o: Any) {
        // Input must be a g.c; this only logs and does not change the retry.
        o as g.c
        breadcrumb(reface.javaClass.simpleName, "safetyNet error. retrying. : ${o.a}")
    }
}

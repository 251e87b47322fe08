package video.reface.apA.reface

import j0.l.a.a.g
import m0.b.a0.f
import video.reface.apA.breadcrumb

class FetchPublicKeyRetryLogger(val reface: Reface) : f<Any> {
    override fun accept(o: Any) {
        // Input must be a g.c; its a value goes into the breadcrumb.
        o as g.c
        breadcrumb(reface.javaClass.simpleName, "retrying getPublicKey: ${o.a}")
    }
}

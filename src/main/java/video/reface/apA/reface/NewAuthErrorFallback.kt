package video.reface.apA.reface

import m0.b.a0.h
import video.reface.apA.breadcrumb

class NewAuthErrorFallback(val reface: Reface) : h<Any, Any> {
    override fun apply(err: Any): Any {
        err as Throwable
        breadcrumb(reface.javaClass.simpleName, "cannot get safetyNet response. ${err.message}")
        // Any error yields this fixed string, so the chain goes on instead of failing.
        return "ACHTUNG!"
    }
}

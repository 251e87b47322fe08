package video.reface.apA.reface

import m0.b.a0.f
import video.reface.apA.breadcrumb

class NewAuthSuccessLogger(val reface: Reface) : f<Any> {
    override fun accept(o: Any) {
        // The value is neither cast nor read, so any input is accepted.
        breadcrumb(reface.javaClass.simpleName, "got new safetyNet response")
    }
}

package video.reface.apA.reface

import m0.b.a0.f
import video.reface.apA.breadcrumb

class AddVideoLogger(val reface: Reface) : f<Any> {
    override fun accept(o: Any) {
        // Anything but VideoInfo throws ClassCastException here, before the breadcrumb is written.
        o as VideoInfo
        breadcrumb(reface.javaClass.simpleName, "added video")
    }
}

package video.reface.apA.reface

import io.reactivex.functions.Consumer
import video.reface.apA.breadcrumb

class AddVideoLogger(val reface: Reface) : Consumer<Any> {
    override fun accept(o: Any) {
        // Anything but VideoInfo throws ClassCastException here, before the breadcrumb is written.
        o as VideoInfo
        breadcrumb(reface.javaClass.simpleName, "added video")
    }
}

/*
 * Records a breadcrumb tagged with the Reface object's class name for each VideoInfo received; an
 * item of any other type throws ClassCastException.
 */
package video.reface.apA.reface

import io.reactivex.functions.Consumer
import video.reface.apA.breadcrumb

class AddVideoLogger(val reface: Reface) : Consumer<Any> {
    override fun accept(videoInfo: Any) {
        videoInfo as VideoInfo
        breadcrumb(reface.javaClass.simpleName, "added video")
    }
}

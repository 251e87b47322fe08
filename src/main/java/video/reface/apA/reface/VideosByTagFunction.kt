package video.reface.apA.reface

import m0.b.a0.h
import m0.b.t

/**
 * The Boolean input is ignored; every call requests videos for the fixed tag.
 */
class VideosByTagFunction(private val reface: Reface, private val tag: String): h<Boolean, t<*>> {

  override fun apply(t: Boolean): t<*> =
    reface.api.tagVideos(tag)
}

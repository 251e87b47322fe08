package video.reface.apA.reface

import m0.b.a0.h
import m0.b.t

/**
 * The Boolean input is ignored; every call requests videos for the fixed keyword.
 */
class VideosByKeywordFunction(private val reface: Reface, private val keyword: String): h<Boolean, t<*>> {

  override fun apply(t: Boolean): t<*> =
    reface.api.keywordVideos(keyword)
}

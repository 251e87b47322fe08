/*
 * Maps an incoming Boolean to a request for videos under the tag fixed at construction.
 */
package video.reface.apA.reface

import io.reactivex.Single
import io.reactivex.functions.Function
import video.reface.apA.data.Gif

class VideosByTagFunction(private val reface: Reface, private val tag: String): Function<Boolean, Single<List<Gif>>> {

  /**
   * The result depends only on the tag, whatever the flag.
   */
  override fun apply(connected: Boolean): Single<List<Gif>> =
    reface.api.tagVideos(tag)
}

/*
 * Maps an incoming Boolean to a request for videos matching the keyword fixed at construction.
 */
package video.reface.apA.reface

import io.reactivex.Single
import io.reactivex.functions.Function
import video.reface.apA.data.Gif

class VideosByKeywordFunction(private val reface: Reface, private val keyword: String): Function<Boolean, Single<List<Gif>>> {

  /**
   * The result depends only on the keyword, whatever the flag.
   */
  override fun apply(connected: Boolean): Single<List<Gif>> =
    reface.api.keywordVideos(keyword)
}

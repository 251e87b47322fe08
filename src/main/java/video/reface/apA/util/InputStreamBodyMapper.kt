/*
 * Maps a response to an input stream over its body source, or null when there is no body.
 */
package video.reface.apA.util

import io.reactivex.functions.Function
import java.io.InputStream
import okhttp3.Response

object InputStreamBodyMapper : Function<Response, InputStream?> {
  override fun apply(response: Response): InputStream? {
    return response.body?.source()?.inputStream()
  }
}

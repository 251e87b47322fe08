/*
 * Reads an OkHttp response body fully into a byte array for use as an RxJava map function; a
 * missing body yields an empty array.
 */
package video.reface.apA.util

import io.reactivex.functions.Function
import java.io.IOException
import okhttp3.Response
import okio.BufferedSource

object BytesBodyMapper : Function<Response, ByteArray> {
  override fun apply(response: Response): ByteArray {
    val body = response.body
    return if (body != null) {
      val contentLength = body.contentLength()
      if (contentLength > Int.MAX_VALUE) {
        throw IOException(
          "Cannot buffer entire body for content length: $contentLength"
        )
      }
      // use closes the source even if reading throws.
      val bytes = body.source().use(BufferedSource::readByteArray)
      val bytesLength = bytes.size
      // -1 means the length is unknown, so only a declared length is checked.
      if (contentLength != -1L && contentLength != bytesLength.toLong()) {
        throw IOException(
          "Content-Length ($contentLength) and stream length ($bytesLength) disagree"
        )
      }
      bytes
    } else {
      ByteArray(0)
    }
  }
}

package video.reface.apA.reface

import java.util.regex.Pattern
import m0.b.a0.h
import m0.b.b0.e.a.j
import m0.b.g0.a
import q0.c0
import q0.g0_2
import q0.i0_2
import q0.p0.c

/**
 * PUTs an in-memory byte array to a signed URL and returns the URL without its query.
 */
class UploadDataPutter(
    val reface: Reface,
    private val data: ByteArray,
    private val mime: String,
    val extension: String
) : h<Any, Any> {
    override fun apply(o: Any): Any {
        val url = o as String

        val mediaType = c0.a.b(mime)
        c.c(data.size.toLong(), 0L, data.size.toLong())
        // The body spans the whole array, from offset 0 for data.size bytes.
        val body = i0_2(data, mediaType, data.size, 0)

        // On success, "a/b.jpg?sig=x" becomes "a/b.jpg"; everything from the first '?' is cut.
        return reface.api
            .http
            .send(
                g0_2.a()
                    .apply {
                        g(url)
                        e("PUT", body)
                    }
                    .a()
            )
            .s(a.c)
            .let { j(it) }
            .let { reface.defaultRetry(it, "putFile") }
            .h(UploadDataDoneLogger(this))

            .p(url.replace(Pattern.compile("\\?.*").toRegex(), ""))
    }
}

package video.reface.apA.reface

import java.io.File
import java.util.regex.Pattern
import m0.b.a0.h
import m0.b.b0.e.a.j
import m0.b.g0.a
import q0.c0
import q0.g0_2
import q0.h0_2

/**
 * PUTs a file to a signed URL and returns that URL without its query.
 */
class UploadFilePutter(
    val reface: Reface,
    private val file: File,
    private val mime: String,
    val extension: String
) : h<Any, Any> {
    override fun apply(o: Any): Any {
        val url = o as String

        val mediaType = c0.a.b(mime)
        val body = h0_2(file, mediaType)

        // On success, "a/b.mp4?sig=x" yields "a/b.mp4"; everything from the first '?' is dropped.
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
            .h(UploadFileDoneLogger(this))

            .p(url.replace(Pattern.compile("\\?.*").toRegex(), ""))
    }
}

/*
 * Uploads a file to a signed URL with an HTTP PUT on the IO scheduler, under defaultRetry. On
 * completion it logs a breadcrumb and emits the URL without its query string.
 */
package video.reface.apA.reface

import java.io.File
import java.util.regex.Pattern
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

class UploadFilePutter(
    val reface: Reface,
    private val file: File,
    private val mime: String,
    val extension: String
) : Function<String, Single<String>> {
    override fun apply(url: String): Single<String> {
        val mediaType = mime.toMediaType()
        // The file is read when the body is written, so each retry sends the file's current
        // contents.
        val body = file.asRequestBody(mediaType)

        // ignoreElement drops the response, so a retry resends the whole PUT. The regex removes
        // everything from the first "?", so "a.mp4?sig=1" becomes "a.mp4".
        return reface.api
            .http
            .send(
                Request.Builder()
                    .apply {
                        url(url)
                        method("PUT", body)
                    }
                    .build()
            )
            .subscribeOn(Schedulers.io())
            .let { it.ignoreElement() }
            .let { reface.defaultRetry(it, "putFile") }
            .doOnComplete(UploadFileDoneLogger(this))

            .toSingleDefault(url.replace(Pattern.compile("\\?.*").toRegex(), ""))
    }
}

/*
 * Uploads an in-memory byte array to a signed URL with an HTTP PUT on the IO scheduler, under
 * defaultRetry. On completion it logs a breadcrumb and emits the URL without its query string.
 */
package video.reface.apA.reface

import java.util.regex.Pattern
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class UploadDataPutter(
    val reface: Reface,
    private val data: ByteArray,
    private val mime: String,
    val extension: String
) : Function<String, Single<String>> {
    override fun apply(url: String): Single<String> {
        val mediaType = mime.toMediaType()
        // The body covers the whole array, from offset 0 to data.size.
        val body = data.toRequestBody(mediaType, 0, data.size)

        // ignoreElement drops the response, so a retry resends the whole PUT. The regex removes
        // everything from the first "?", so "a.jpg?sig=1" becomes "a.jpg".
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
            .doOnComplete(UploadDataDoneLogger(this))

            .toSingleDefault(url.replace(Pattern.compile("\\?.*").toRegex(), ""))
    }
}

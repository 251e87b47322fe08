/*
 * Requests a signed upload URL for the extension from reface.api, ignoring its own argument.
 */
package video.reface.apA.reface

import io.reactivex.Single
import io.reactivex.functions.Function

class UploadSignedUrlRequest(private val reface: Reface, private val extension: String) : Function<Any, Single<String>> {
    override fun apply(connected: Any): Single<String> {
        return reface.api.getSignedUrl(extension)
    }
}

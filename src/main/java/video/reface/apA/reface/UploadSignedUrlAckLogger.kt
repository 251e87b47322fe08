/*
 * Logs a breadcrumb once a signed upload URL for the given extension arrives; the URL value itself
 * is ignored.
 */
package video.reface.apA.reface

import io.reactivex.functions.Consumer
import video.reface.apA.breadcrumb

class UploadSignedUrlAckLogger(private val reface: Reface, private val extension: String) : Consumer<Any> {
    override fun accept(signedUrl: Any) {
        breadcrumb(reface.javaClass.simpleName, "got signed url for $extension")
    }
}

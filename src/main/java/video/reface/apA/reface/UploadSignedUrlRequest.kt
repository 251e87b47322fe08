package video.reface.apA.reface

import m0.b.a0.h

class UploadSignedUrlRequest(private val reface: Reface, private val extension: String) : h<Any, Any> {
    /**
     * Ignores its input; the result depends only on the extension.
     */
    override fun apply(o: Any): Any {
        return reface.api.getSignedUrl(extension)
    }
}

/*
 * Logs a failed face upload and posts it as Failure to the face LiveData. Reface, timeout and
 * unknown-host errors only leave a breadcrumb; any other throwable goes to sentryError with the
 * exception attached.
 */
package video.reface.apA.newimage

import io.reactivex.functions.Consumer
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import video.reface.apA.breadcrumb
import video.reface.apA.reface.RefaceException
import video.reface.apA.sentryError
import video.reface.apA.util.LiveResult

class FaceErrorHandler(
    private val model: ImageGalleryViewModel
) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        if (error is RefaceException || error is TimeoutException || error is UnknownHostException) {
            breadcrumb(model::class.java.simpleName, "cannot upload image: $error")
        } else {
            sentryError(model::class.java.simpleName, "cannot upload image", error)
        }

        model.face.postValue(LiveResult.Failure(error))
    }
}

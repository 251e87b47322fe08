/*
 * Handles a failed face upload: service, timeout and unknown-host errors go to breadcrumb, any
 * other throwable goes to sentryError. In every case the failure is then posted to the view
 * model's imageInfo so observers see it.
 */
package video.reface.apA.newimage

import io.reactivex.functions.Consumer
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import video.reface.apA.breadcrumb
import video.reface.apA.reface.RefaceException
import video.reface.apA.sentryError
import video.reface.apA.util.LiveResult

class CreateFaceFailureConsumer(private val viewModel: NewImageViewModel) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        when (throwable) {
            is RefaceException,
            is TimeoutException,
            is UnknownHostException -> breadcrumb(
                viewModel::class.java.simpleName,
                "cannot upload image: $throwable"
            )
            else -> sentryError(viewModel::class.java.simpleName, "cannot upload image", throwable)
        }
        // postValue is used because this consumer runs on the io thread the upload was subscribed
        // on.
        viewModel.imageInfo.postValue(LiveResult.Failure(throwable))
    }
}

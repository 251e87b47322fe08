/*
 * Reports a failed face save through sentryError and posts the failure to the view model's face
 * LiveData so observers can react.
 */
package video.reface.apA.newimage

import io.reactivex.functions.Consumer
import video.reface.apA.sentryError
import video.reface.apA.util.LiveResult

class SaveFaceFailureConsumer(
    private val viewModel: NewImageViewModel
) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        sentryError(viewModel::class.java.simpleName, "error saving face", throwable)
        viewModel.face.postValue(LiveResult.Failure(throwable))
    }
}

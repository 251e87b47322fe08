/*
 * Has the same body as SaveFailureConsumer: reports the error through sentryError, tagged with the
 * model's class name, and posts a Failure result.
 */
package video.reface.apA.share

import androidx.lifecycle.MutableLiveData
import io.reactivex.functions.Consumer
import video.reface.apA.sentryError
import video.reface.apA.util.LiveResult

class SaveFailureReporter<T>(
    private val model: ShareViewModel,
    private val liveData: MutableLiveData<Any>
) : Consumer<T> {
    /**
     * postValue hands the result to the main thread, so this may be called from a background
     * scheduler.
     */
    override fun accept(error : T) {
        sentryError(model.javaClass.simpleName, "error saving media to device", error as Throwable)
        liveData.postValue(LiveResult.Failure<Any>(error as Throwable))
    }
}

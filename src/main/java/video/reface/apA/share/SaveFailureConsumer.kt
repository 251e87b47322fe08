/*
 * Error handler for a save stream: reports the error through sentryError, tagged with the model's
 * class name, then posts a Failure to the shared live data.
 */
package video.reface.apA.share

import androidx.lifecycle.MutableLiveData
import io.reactivex.functions.Consumer
import video.reface.apA.sentryError
import video.reface.apA.util.LiveResult

class SaveFailureConsumer<T>(
    private val model: ShareViewModel,
    private val liveData: MutableLiveData<Any>
) : Consumer<T> {
    /**
     * At runtime the error must be a Throwable, or the cast throws ClassCastException.
     */
    override fun accept(error : T) {
        sentryError(model.javaClass.simpleName, "error saving media to device", error as Throwable)
        liveData.postValue(LiveResult.Failure<Any>(error as Throwable))
    }
}

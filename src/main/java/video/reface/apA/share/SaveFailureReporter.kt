package video.reface.apA.share

import f0.p.s
import m0.b.a0.f
import video.reface.apA.sentryError
import video.reface.apA.util.LiveResult

class SaveFailureReporter<T>(
    private val model: ShareViewModel,
    private val liveData: s<Any>
) : f<T> {
    /**
     * Casts the error to Throwable, then reports it and posts a Failure with it.
     */
    override fun accept(error : T) {
        sentryError(model.javaClass.simpleName, "error saving media to device", error as Throwable)
        liveData.postValue(LiveResult.Failure(error as Throwable))
    }
}

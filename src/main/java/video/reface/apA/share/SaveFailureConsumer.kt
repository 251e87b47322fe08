package video.reface.apA.share

import f0.p.s
import m0.b.a0.f
import video.reface.apA.sentryError
import video.reface.apA.util.LiveResult

class SaveFailureConsumer<T>(
    private val model: ShareViewModel,
    private val liveData: s<Any>
) : f<T> {
    /**
     * The error must be a Throwable; any other value fails the cast before anything is reported.
     */
    override fun accept(error : T) {
        sentryError(model.javaClass.simpleName, "error saving media to device", error as Throwable)
        liveData.postValue(LiveResult.Failure(error as Throwable))
    }
}

package video.reface.apA.share

import f0.p.s
import m0.b.a0.a
import video.reface.apA.breadcrumb
import video.reface.apA.util.LiveResult

class SaveSuccessAction(
    private val model: ShareViewModel,
    private val liveData: s<Any>
) : a {

    /**
     * Completion handler: logs a breadcrumb, then posts Success(Unit), which carries no payload.
     */
    override fun run() {
        breadcrumb(model.javaClass.simpleName, "saveToDevice ok")
        liveData.postValue(LiveResult.Success(Unit))
    }
}

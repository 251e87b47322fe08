/*
 * Completion handler for a save that yields no value: records a breadcrumb, then posts
 * Success(Unit), which postValue delivers on the main thread.
 */
package video.reface.apA.share

import androidx.lifecycle.MutableLiveData
import io.reactivex.functions.Action
import video.reface.apA.breadcrumb
import video.reface.apA.util.LiveResult

class SaveSuccessAction(
    private val model: ShareViewModel,
    private val liveData: MutableLiveData<Any>
) : Action {

    override fun run() {
        breadcrumb(model.javaClass.simpleName, "saveToDevice ok")
        liveData.postValue(LiveResult.Success(Unit))
    }
}

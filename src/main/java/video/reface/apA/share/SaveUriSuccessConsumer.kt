/*
 * Success handler for a save that yields a location, such as BitmapSaveCallable's result: it logs
 * a breadcrumb and posts a Success with that value.
 */
package video.reface.apA.share

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import io.reactivex.functions.Consumer
import video.reface.apA.breadcrumb
import video.reface.apA.util.LiveResult

class SaveUriSuccessConsumer<T> (
    private val model: ShareViewModel,
    private val liveData: MutableLiveData<Any>
) : Consumer<T> {
    /**
     * At runtime the value must be a Uri, or the cast throws ClassCastException.
     */
    override fun accept(t : T) {
        breadcrumb(model.javaClass.simpleName, "saveToDevice ok")
        liveData.postValue(LiveResult.Success(t as Uri))
    }

}

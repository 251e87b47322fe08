/*
 * Posts a failed gallery query as Failure into the cursor LiveData it was given; postValue works
 * from the io thread.
 */
package video.reface.apA.newimage

import android.database.Cursor
import androidx.lifecycle.MutableLiveData
import io.reactivex.functions.Consumer
import video.reface.apA.util.LiveResult

class ImageCursorError(
    private val liveData: MutableLiveData<LiveResult<Cursor>>
) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        liveData.postValue(LiveResult.Failure(error))
    }
}

/*
 * Posts the finished gallery cursor as Success into the LiveData it was given; postValue allows
 * the io thread.
 */
package video.reface.apA.newimage

import android.database.Cursor
import androidx.lifecycle.MutableLiveData
import io.reactivex.functions.Consumer
import video.reface.apA.util.LiveResult

class ImageCursorSuccess(
    private val liveData: MutableLiveData<LiveResult<Cursor>>
) : Consumer<Cursor> {
    override fun accept(cursor: Cursor) {
        liveData.postValue(LiveResult.Success(cursor))
    }
}

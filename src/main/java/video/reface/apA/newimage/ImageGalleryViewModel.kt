package video.reface.apA.newimage

import android.app.Application
import android.database.Cursor
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import video.reface.apA.data.Face
import video.reface.apA.disposedBy
import video.reface.apA.util.LiveResult

class ImageGalleryViewModel(
    application: Application
) : AndroidViewModel(application) {

    /**
     * Built on first access, so the MediaStore query runs only once something reads the cursor.
     */
    private val imagesCursor: LiveData<LiveResult<Cursor>> by lazy {
        val data = MutableLiveData<LiveResult<Cursor>>()

        // The query runs on the io scheduler, so both consumers publish with postValue instead of
        // setValue.
        Single.fromCallable(ImageCursorQuery(this))
            .subscribeOn(Schedulers.io())
            .subscribe(
                ImageCursorSuccess(data),
                ImageCursorError(data)
            ).disposedBy(subs)

        data
    }

    val face = MutableLiveData<LiveResult<Face>>()

    val subs = CompositeDisposable()
    var faceDisposable: Disposable? = null

    /**
     * Cancels pending work first, then closes the cursor, but only if the query has already
     * succeeded.
     */
    override fun onCleared() {
        subs.dispose()
        faceDisposable?.dispose()
        (imagesCursor.value as? LiveResult.Success<Cursor>)?.value?.close()
    }
}

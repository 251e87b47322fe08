package video.reface.apA.newimage

import android.app.Application
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.Callable
import video.reface.apA.compress
import video.reface.apA.data.Face
import video.reface.apA.disposedBy
import video.reface.apA.refaceApp
import video.reface.apA.scaleBitmap
import video.reface.apA.util.LiveResult

class ImageGalleryViewModel(
    application: Application
) : AndroidViewModel(application) {

    /**
     * Built on first access, so the MediaStore query runs only once something reads the cursor.
     */
    val imagesCursor: LiveData<LiveResult<Cursor>> by lazy {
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
     * Makes a face from a picked gallery image: scaled down, uploaded, its face cropped and saved.
     */
    fun createFace(uri: Uri) {
        val tmp = tmpFile()
        createFace(tmp, FaceBitmapLoader(this, uri, tmp))
    }

    /**
     * Makes a face from an already cropped image, as createFace(uri) does from the gallery.
     */
    fun createFace(bitmap: Bitmap?) {
        val tmp = tmpFile()
        createFace(tmp, Callable { scaleBitmap(bitmap!!, 1500).also { it.compress(tmp) } })
    }

    private fun tmpFile() = File(refaceApp().cacheDir, "gallery-tmp.jpg")

    /**
     * Only one face is made at a time: a new request drops the previous one. Observers see Loading
     * first, then the saved face or the error.
     */
    private fun createFace(tmp: File, bitmap: Callable<Bitmap?>) {
        faceDisposable?.dispose()
        face.value = LiveResult.Loading()
        faceDisposable = Single.fromCallable<Bitmap>(bitmap)
            .subscribeOn(Schedulers.io())
            .doOnSuccess(FaceBitmapScaledLogger(this))
            .flatMap(FaceBitmapMapper(this, tmp))
            .doOnSuccess(FaceSavedLogger(this))
            .doFinally(FaceDisposedReset(this))
            .subscribe(FaceLiveDataPoster(this), FaceErrorHandler(this))
    }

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

/*
 * Drives a two-step face flow. createFace uploads an image, and its consumers fill imageInfo,
 * faceData and serverImageSize. saveFace then decodes the same file, crops and stores the face
 * through SaveFaceMapper, and posts the result to face. The helper classes read and write this
 * view model's public fields directly, so createFace must succeed before saveFace. Neither chain
 * switches back to the main thread, so results are delivered with postValue.
 */
package video.reface.apA.newimage

import android.app.Application
import android.graphics.Bitmap
import android.util.Size
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import video.reface.apA.refaceApp
import video.reface.apA.data.Face as FaceItem
import video.reface.apA.reface.Face
import video.reface.apA.reface.ImageInfo
import video.reface.apA.util.LiveResult

class NewImageViewModel(application: Application) : AndroidViewModel(application) {

    val face = MutableLiveData<LiveResult<FaceItem>>()

    val imageInfo = MutableLiveData<LiveResult<ImageInfo>>()

    /**
     * Both requests share this field: starting either one disposes whatever is still running, and
     * onCleared disposes the last one.
     */
    var requestDisposable: Disposable? = null
    var imageUrl: String? = null
    var faceData: Face? = null
    var serverImageSize: Size? = null

    /**
     * Uploads the image at path for face detection; the result goes to imageInfo.
     */
    fun createFace(path: String, isSelfie: Boolean) {
        imageUrl = path
        requestDisposable?.dispose()
        requestDisposable = refaceApp().reface.addImage(File(path), isSelfie)
            .subscribeOn(Schedulers.io())
            .subscribe(CreateFaceSuccessConsumer(this), CreateFaceFailureConsumer(this))
    }

    /**
     * Crops the detected face out of the image, stores it and posts it to face. Needs a face from
     * createFace first.
     */
    fun saveFace(isSelfie: Boolean) {
        requestDisposable?.dispose()
        // A null decode result reaches SaveFaceFailureConsumer as an error, because RxJava 2 does
        // not allow null values.
        requestDisposable = Single.fromCallable<Bitmap>(DecodeImageCallable(this))
            .subscribeOn(Schedulers.io())
            .flatMap(SaveFaceMapper(this, faceData!!, isSelfie))
            .subscribe(SaveFaceSuccessConsumer(this), SaveFaceFailureConsumer(this))
    }

    override fun onCleared() {
        requestDisposable?.dispose()
    }

    companion object {
        private val TAG = NewImageViewModel::class.java.simpleName

    }
}

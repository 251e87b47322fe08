package video.reface.apA.newimage

import android.app.Application
import android.util.Size
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.Disposable
import video.reface.apA.data.Face as FaceItem
import video.reface.apA.reface.Face
import video.reface.apA.reface.ImageInfo
import video.reface.apA.util.LiveResult

class NewImageViewModel(application: Application) : AndroidViewModel(application) {

    val face = MutableLiveData<LiveResult<FaceItem>>()

    val imageInfo = MutableLiveData<LiveResult<ImageInfo>>()

    var requestDisposable: Disposable? = null
    var imageUrl: String? = null
    var faceData: Face? = null
    /**
     * Set when the upload succeeds; SaveFaceMapper needs it before it crops.
     */
    var serverImageSize: Size? = null

    /**
     * Disposed here so a pending request stops posting results once the ViewModel is cleared.
     */
    override fun onCleared() {
        requestDisposable?.dispose()
    }

    companion object {
        private val TAG = NewImageViewModel::class.java.simpleName

    }
}

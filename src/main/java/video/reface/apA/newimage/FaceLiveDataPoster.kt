package video.reface.apA.newimage

import io.reactivex.functions.Consumer
import video.reface.apA.util.LiveResult

class FaceLiveDataPoster(
    private val model: ImageGalleryViewModel
) : Consumer<video.reface.apA.data.Face> {

    /**
     * Posts the value because the consumer may run off the main thread.
     */
    override fun accept(t: video.reface.apA.data.Face) {
        val result = LiveResult.Success(t)
        model.face.postValue(result)
    }
}

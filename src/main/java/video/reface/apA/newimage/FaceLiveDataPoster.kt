/*
 * Publishes the saved face to the view model's face LiveData as Success; postValue lets this run
 * off the main thread.
 */
package video.reface.apA.newimage

import io.reactivex.functions.Consumer
import video.reface.apA.util.LiveResult

class FaceLiveDataPoster(
    private val model: ImageGalleryViewModel
) : Consumer<video.reface.apA.data.Face> {

    override fun accept(face: video.reface.apA.data.Face) {
        model.face.postValue(LiveResult.Success(face))
    }
}

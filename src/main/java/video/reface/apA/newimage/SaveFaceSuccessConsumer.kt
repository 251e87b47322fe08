/*
 * Posts the saved face to the view model's face LiveData as a success, from whichever thread the
 * chain finishes on.
 */
package video.reface.apA.newimage

import io.reactivex.functions.Consumer
import video.reface.apA.data.Face as FaceItem
import video.reface.apA.util.LiveResult

class SaveFaceSuccessConsumer(
    private val viewModel: NewImageViewModel
) : Consumer<FaceItem> {
    override fun accept(faceItem: FaceItem) {
        viewModel.face.postValue(LiveResult.Success(faceItem))
    }
}

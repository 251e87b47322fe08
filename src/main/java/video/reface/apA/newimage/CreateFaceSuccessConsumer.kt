/*
 * Records a successful upload's server image size and first detected face on the view model, which
 * saveFace later reads, then posts the result to imageInfo.
 */
package video.reface.apA.newimage

import android.util.Size
import io.reactivex.functions.Consumer
import video.reface.apA.reface.ImageInfo
import video.reface.apA.util.LiveResult

class CreateFaceSuccessConsumer(private val viewModel: NewImageViewModel) : Consumer<ImageInfo> {

    override fun accept(imageInfo: ImageInfo) {
        viewModel.serverImageSize = Size(imageInfo.width, imageInfo.height)
        viewModel.faceData = imageInfo.faces.values.first()
        viewModel.imageInfo.postValue(LiveResult.Success(imageInfo))
    }
}

/*
 * Rx consumer that only records a "face saved" breadcrumb under the view model's class name.
 */
package video.reface.apA.newimage

import io.reactivex.functions.Consumer
import video.reface.apA.breadcrumb

class FaceSavedLogger(
    private val model: ImageGalleryViewModel
) : Consumer<video.reface.apA.data.Face> {
    override fun accept(face: video.reface.apA.data.Face) {
        breadcrumb(model::class.java.simpleName, "face saved")
    }

}

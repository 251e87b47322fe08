/*
 * Clears the view model's face subscription handle once that chain terminates or is disposed.
 */
package video.reface.apA.newimage

import io.reactivex.functions.Action

class FaceDisposedReset(
    private val model: ImageGalleryViewModel
) : Action {

    override fun run() {
        model.faceDisposable = null
    }

}

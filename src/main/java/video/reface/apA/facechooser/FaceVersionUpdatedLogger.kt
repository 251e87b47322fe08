/*
 * Records a breadcrumb under the updater's tag after face versions were checked successfully.
 */
package video.reface.apA.facechooser

import io.reactivex.functions.Consumer
import video.reface.apA.breadcrumb

object FaceVersionUpdatedLogger : Consumer<FaceVersionUpdater.ValidateResult> {

    override fun accept(t: FaceVersionUpdater.ValidateResult) {
        breadcrumb(FaceVersionUpdater.TAG, "faces versions updated")
    }
}

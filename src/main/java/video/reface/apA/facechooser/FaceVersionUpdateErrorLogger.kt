/*
 * Records a breadcrumb under the updater's tag when checking face versions fails.
 */
package video.reface.apA.facechooser

import io.reactivex.functions.Consumer
import video.reface.apA.breadcrumb

object FaceVersionUpdateErrorLogger : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        breadcrumb(FaceVersionUpdater.TAG, "cannot update faces versions $t")
    }
}

/*
 * Turns a true flag into FacesRemovedException; false passes through as Unit.
 */
package video.reface.apA.facechooser

import io.reactivex.functions.Function

object ThrowIfFacesRemovedMapper : Function<Boolean, Unit> {

    override fun apply(hasInvalid: Boolean) {
        if (hasInvalid) {
            throw FaceVersionUpdater.FacesRemovedException()
        }
    }
}

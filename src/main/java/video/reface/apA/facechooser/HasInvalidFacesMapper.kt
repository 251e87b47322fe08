/*
 * Maps a validation result to true when any face was found invalid.
 */
package video.reface.apA.facechooser

import io.reactivex.functions.Function

object HasInvalidFacesMapper : Function<FaceVersionUpdater.ValidateResult, Boolean> {

    override fun apply(result: FaceVersionUpdater.ValidateResult) =
        result.invalid.isNotEmpty()
}

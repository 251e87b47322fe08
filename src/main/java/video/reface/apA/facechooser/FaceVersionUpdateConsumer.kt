/*
 * Pushes a validation result into the updater's updates subject, which feeds deletedEvents.
 */
package video.reface.apA.facechooser

import io.reactivex.functions.Consumer

class FaceVersionUpdateConsumer(private val updater: FaceVersionUpdater) : Consumer<FaceVersionUpdater.ValidateResult> {

    override fun accept(result: FaceVersionUpdater.ValidateResult) {
        updater.updates.onSuccess(result)
    }
}

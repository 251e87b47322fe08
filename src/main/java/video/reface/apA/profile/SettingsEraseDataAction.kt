package video.reface.apA.profile

import io.reactivex.functions.Action

/**
 * Completion callback for erasing. Success is not posted to erased.
 */
object SettingsEraseDataAction : Action {
    // Nothing to do once erasing completes
    override fun run() {
    }
}

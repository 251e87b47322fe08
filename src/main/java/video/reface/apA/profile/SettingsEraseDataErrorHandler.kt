/*
 * Error callback for eraseData: reports the failure and posts Failure to the model's erased, using
 * postValue since it may run on a background thread.
 */
package video.reface.apA.profile

import io.reactivex.functions.Consumer
import video.reface.apA.sentryError
import video.reface.apA.util.LiveResult

class SettingsEraseDataErrorHandler(private val model: SettingsViewModel) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        sentryError(model.javaClass.simpleName, "cannot erase personal data", t)
        model.erased.postValue(LiveResult.Failure(t))
    }
}

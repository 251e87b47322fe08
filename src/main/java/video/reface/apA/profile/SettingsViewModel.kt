/*
 * Holds settings screen state: purchase status from billing, a debug-setting flag from resources,
 * and the erase-data flow whose progress goes to erased. eraseData chains the backend removal, the
 * database deletes and SettingsCleanupAction steps so that each runs only after the previous one
 * completes.
 */
package video.reface.apA.profile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import androidx.lifecycle.MutableLiveData
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import unnamed.SettingsCleanupAction
import video.reface.apA.R
import video.reface.apA.refaceApp
import video.reface.apA.util.LiveResult

class SettingsViewModel(application: Application): AndroidViewModel(application) {
    companion object {
        const val INITIAL_INDEX = 0
        private val TAG = SettingsViewModel::class.java.simpleName
    }

    val erased = MutableLiveData<LiveResult<Boolean>>()

    val purchased: LiveData<Boolean> by lazy {
        LiveDataReactiveStreams.fromPublisher(
            refaceApp().billing.broPurchasedRx
                .toFlowable(BackpressureStrategy.BUFFER)
        )
    }

    /**
     * Read once, when the model is created.
     */
    val hasDebugSetting = refaceApp().resources.getBoolean(R.bool.has_debug_setting)

    /**
     * Erases the user's data on the backend, then here: faces (rows, files and the selection),
     * favourites and the video and image folders. erased gets Loading, then Success or Failure.
     */
    fun eraseData() {
        // Set synchronously with setValue, so eraseData must be called on the main thread.
        erased.value = LiveResult.Loading()
        // Cleanup actions run in the order 4, 2, 1, 0, 3, 5, 6; any failure skips every later step
        // and goes to SettingsEraseDataErrorHandler, while the completion action does nothing.
        refaceApp().reface.removeUserData()
            .doOnComplete(SettingsCleanupAction(4, this))
            .andThen(refaceApp().db.faceDao().deleteAll())
            .doOnComplete(SettingsCleanupAction(2, this))
            .doOnComplete(SettingsCleanupAction(1, this))
            .doOnComplete(SettingsCleanupAction(0, this))
            .andThen(refaceApp().db.starDao().deleteAll())
            .doOnComplete(SettingsCleanupAction(3, this))
            .andThen(Completable.fromAction(SettingsCleanupAction(5, this)))
            .doOnComplete(SettingsCleanupAction(6, this))
            .subscribeOn(Schedulers.io())
            .subscribe(SettingsEraseDataAction, SettingsEraseDataErrorHandler(this))
    }
}

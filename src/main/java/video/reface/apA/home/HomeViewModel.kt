/*
 * Gives the home screen the repository's tab state as LiveData and starts loading tabs when the
 * model is created. It also passes on face-deletion events until the related dialog is marked as
 * shown.
 */
package video.reface.apA.home

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import io.reactivex.Flowable
import io.reactivex.rxkotlin.addTo
import video.reface.apA.BaseViewModel
import video.reface.apA.data.Face
import video.reface.apA.refaceApp
import video.reface.apA.toLiveData
import video.reface.apA.util.LiveEvent

public class HomeViewModel(
    application: Application
) : BaseViewModel(application) {

    val tabs = refaceApp().homeRepo.tabs.toLiveData()
    val tabChange = LiveEvent<Int>()
    val openSubscriptionByRemoteConfigKey = LiveEvent<Pair<String, Bundle?>>()
    val openSubscriptionById = LiveEvent<Pair<String, Bundle?>>()

    val faceDeleted: LiveData<List<Face>> = LiveDataReactiveStreams.fromPublisher(
        Flowable.fromPublisher(refaceApp().faceVersionUpdater.deletedEvents)
            .filter {
                // The flag is read again for each event, so after saveShowFaceDeletedDialog sets
                // it, later events are dropped.
                !refaceApp().prefs.prefs.getBoolean("face_deleted_dialog_was_shown", false)
            }
    )

    init {
        // Subscribes at creation, so tabs gets values without any explicit call.
        refreshTabs()
    }

    /**
     * Subscribes watchTabs, which feeds homeRepo.tabs while this model lives. A failure completes
     * it, so a retry subscribes again.
     */
    fun refreshTabs() {
        refaceApp().homeRepo.watchTabs.subscribe().addTo(disposables)
    }

    fun saveShowFaceDeletedDialog() {
        // apply updates the in-memory preferences at once and writes to disk later, so the filter
        // above sees the flag right away.
        refaceApp().prefs.prefs.edit().putBoolean("face_deleted_dialog_was_shown", true).apply()
    }
}

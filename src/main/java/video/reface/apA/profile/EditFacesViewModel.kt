/*
 * Exposes the stored faces as LiveData and deletes single faces. Both paths keep
 * prefs.selectedFaceId pointing at a face that still exists, falling back to the first available
 * face or an empty string.
 */
package video.reface.apA.profile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import io.reactivex.BackpressureStrategy
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import video.reface.apA.data.Face
import video.reface.apA.refaceApp
import video.reface.apA.sentryError

class EditFacesViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * This is lazy, so the database stream is built on first access, which is the activity's
     * observe call. A database error is logged and replaced by an empty list, and doOnNext then
     * clears the selected id. For example, with faces [A, B] and selected C, the selected id
     * becomes A.
     */
    val faces: LiveData<List<Face>> by lazy {
        val app = refaceApp()
        val facesRx = refaceApp().db.faceDao().watchAllByLastUsedTime()
            .subscribeOn(Schedulers.io())
            .doOnError { error -> sentryError(this::class.java.simpleName, "cannot load faces db", error) }
            .onErrorReturn { listOf() }
            .doOnNext { faces ->
                // Fall back to the first face when the selected one is no longer present
                val selectedFaceId = app.prefs.selectedFaceId
                if (faces.none { it.id == selectedFaceId }) {
                    app.prefs.selectedFaceId = faces.firstOrNull()?.id ?: ""
                }
            }
            .toFlowable(BackpressureStrategy.LATEST)
        // LATEST keeps only the newest list if the observer falls behind.
        LiveDataReactiveStreams.fromPublisher(facesRx)
    }

    /**
     * The order is: delete the row, delete that face's directory once the row is gone, then check
     * whether the deleted face was the selected one.
     */
    fun delete(faceId: String) {
        refaceApp().db.faceDao().delete(faceId)
            .subscribeOn(Schedulers.io())
            .doOnComplete { refaceApp().faceStorage.dir(faceId).deleteRecursively() }
            .andThen(Single.fromCallable { refaceApp().prefs.selectedFaceId == faceId })
            .flatMap {
                when (it) {
                    // The reload skips "Original", so the new selection is the first remaining
                    // face other than it.
                    true -> refaceApp().db.faceDao().loadAll()
                        .map { it.filter { it.id != "Original" } }
                        .doOnSuccess { faces -> refaceApp().prefs.selectedFaceId = faces.firstOrNull()?.id ?: "" }
                    // Single.just(Unit) only gives both branches a Single; ignoreElement then
                    // discards the value.
                    false -> Single.just(Unit)
                }
            }
            .ignoreElement()
            .doOnError { error -> sentryError(this::class.java.simpleName, "cannot delete face $faceId", error) }
            .onErrorComplete()
            .subscribe()
    }
}

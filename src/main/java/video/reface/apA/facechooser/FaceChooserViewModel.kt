/*
 * Feeds the face chooser. faces pairs the selected face id with the stored faces, most recently
 * used first, and emits again when the selection preference or the face table changes.
 * updateLastUsedTime stamps a face with the current time, which moves it to the front of that
 * list. Load errors are reported with sentryError.
 */
package video.reface.apA.facechooser

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import video.reface.apA.data.Face
import video.reface.apA.disposedBy
import video.reface.apA.home.SelectedFaceIdFilter
import video.reface.apA.home.SelectedFaceIdMapper
import video.reface.apA.refaceApp
import video.reface.apA.sentryError
import video.reface.apA.toLiveData

class FaceChooserViewModel(application: Application) : AndroidViewModel(application) {
    private val disposable = CompositeDisposable()

    /**
     * The selected face id and the stored faces, last used first; a new pair comes with every
     * change of either.
     */
    val faces: LiveData<Pair<String, List<Face>>> by lazy {
        // startWith puts the selection key in front, so the current selection is read before any
        // preference changes.
        val selectedFaceId = refaceApp().prefs.changes()
            .startWith("selected_face_id")
            .filter(SelectedFaceIdFilter())
            .map(SelectedFaceIdMapper(refaceApp().faceRepo))
        val faces = refaceApp().db.faceDao().watchAllByLastUsedTime()
            .subscribeOn(Schedulers.io())
        // combineLatest waits for one value from each side, then emits on every change of either.
        Observables.combineLatest(selectedFaceId, faces)
            .doOnError { sentryError(this::class.java.simpleName, "cannot load faces db", it) }
            .toLiveData()
    }

    fun updateLastUsedTime(faceId: String) {
        refaceApp().db.faceDao().updateLastUsedTime(System.currentTimeMillis(), faceId)
            .subscribeOn(Schedulers.io())
            .subscribe({ }, { sentryError(this::class.java.simpleName, "cannot update face last used time", it) })
            .disposedBy(disposable)
    }

    override fun onCleared() {
        disposable.dispose()
    }
}

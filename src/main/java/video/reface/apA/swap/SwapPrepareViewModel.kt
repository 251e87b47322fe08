/*
 * Exposes faces from the database as LiveData for the swap preparation screen. The lazy face
 * property follows the selected face preference and loadFace fetches one face by id. Both push
 * results with postValue and report errors through sentryError. Every subscription goes into one
 * CompositeDisposable, which onCleared clears, so nothing is released before the view model ends.
 */
package video.reface.apA.swap

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import video.reface.apA.data.Face
import video.reface.apA.disposedBy
import video.reface.apA.refaceApp
import video.reface.apA.sentryError

class SwapPrepareViewModel(application: Application) : AndroidViewModel(application) {
    private val disposable = CompositeDisposable()

    val face: LiveData<Face> by lazy {
        val liveData: MutableLiveData<Face> = MutableLiveData()
        // startWith seeds the stream with the key so the current face loads at once, not only
        // after the next preference change. An empty id maps to Face.default without a database
        // query.
        refaceApp().prefs
            .changes()
            .startWith("selected_face_id")
            .filter { it == "selected_face_id" }
            .map { refaceApp().prefs.selectedFaceId }
            .flatMap { id -> if (id == "") Observable.just(Face.default) else refaceApp().db.faceDao().load(id).subscribeOn(Schedulers.io()).toObservable() }
            .subscribe(
                { liveData.postValue(it) },
                { sentryError(this::class.java.simpleName, "cannot load face from db", it) }
            )
            .disposedBy(disposable)

        liveData
    }

    /**
     * Each call makes a new LiveData and subscription that stay in the shared disposable until
     * onCleared.
     */
    fun loadFace(faceId: String): LiveData<Face> {
        val liveData: MutableLiveData<Face> = MutableLiveData()
        refaceApp().db.faceDao().load(faceId)
            .subscribeOn(Schedulers.io())
            .subscribe(
                { liveData.postValue(it) },
                { sentryError(this::class.java.simpleName, "cannot load face from db", it) }
            )
            .disposedBy(disposable)

        return liveData
    }

    override fun onCleared() {
        disposable.clear()
    }

    private companion object {
        private val TAG = SwapPrepareViewModel::class.java.simpleName
    }
}

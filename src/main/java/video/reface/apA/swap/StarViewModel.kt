/*
 * Tracks whether one gif is starred by observing its star rows, and disposes that subscription
 * when the view model is cleared.
 */
package video.reface.apA.swap

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import video.reface.apA.data.Gif
import video.reface.apA.disposedBy
import video.reface.apA.refaceApp

class StarViewModel(application: Application) : AndroidViewModel(application) {
    val disposable = CompositeDisposable()

    /** Set when adding or removing the star fails. */
    val starError = MutableLiveData<Boolean>()

    override fun onCleared() {
        disposable.dispose()
    }

    /**
     * The value is created on first access and reads gif.id at that moment, so gif must be
     * assigned first. Query errors are ignored and leave the value unset.
     */
    val star by lazy {
        MutableLiveData<Boolean>().also {
            refaceApp().db.starDao().getStars(gif.id).subscribe({ stars ->
                it.postValue(stars.isNotEmpty())
            }, { }).disposedBy(disposable)
        }
    }

    lateinit var gif: Gif

    companion object {
        @JvmField
        val TAG: String = StarViewModel::class.java.simpleName
    }
}

/*
 * Exposes the starred gifs from the local database as LiveData; the query subscription starts on
 * the first read of gifs and is disposed when the model is cleared.
 */
package video.reface.apA.profile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import video.reface.apA.data.Gif
import video.reface.apA.refaceApp
import video.reface.apA.sentryError

class FavoritesViewModel(application: Application) :
    AndroidViewModel(application) {

    private var disposable: Disposable? = null

    val gifs: LiveData<List<Gif>> by lazy {
        val gifsLive = MutableLiveData<List<Gif>>()
        // Results arrive on an io thread, hence postValue; on error the failure is reported and
        // gifs keeps no value.
        disposable = refaceApp().db.starDao().getStarredGifs()
            .subscribeOn(Schedulers.io())
            .subscribe({ gifs ->
                gifsLive.postValue(gifs)
            }) { t ->
                sentryError(javaClass.simpleName, "cannot load starred gifs", t)
            }

        gifsLive
    }

    override fun onCleared() {
        disposable?.dispose()
    }
}

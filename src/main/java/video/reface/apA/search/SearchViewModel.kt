/*
 * Backs the search screen: it loads Reface tags, loads Tenor search suggestions for tenorTag, and
 * uploads a chosen Tenor video, exposing each result as LiveData. Rx results reach the LiveData
 * through the consumer classes in this package. Every subscription is added to subs, so onCleared
 * disposes them together.
 */
package video.reface.apA.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import video.reface.apA.addgif.UserGif
import video.reface.apA.analytics.data.GifEventData
import video.reface.apA.disposedBy
import video.reface.apA.refaceApp
import video.reface.apA.sentryError
import video.reface.apA.util.LiveResult

class SearchViewModel(application: Application) : AndroidViewModel(application) {
    val tenorTagsSuggestion = MutableLiveData<LiveResult<List<String>>>()
    /**
     * Read by loadTenorSuggestions, so set it before each call.
     */
    var tenorTag = ""
    /**
     * The request runs only on first access of this property; later reads reuse the same LiveData
     * without reloading. On a load error the failure is only reported, so the list then never gets
     * a value.
     */
    val refaceTagsList: LiveData<List<String>> by lazy {
        MutableLiveData<List<String>>().also { liveData ->
            val reface = refaceApp().reface
            reface.tags()
                    .subscribe({ liveData.postValue(it) },
                            { sentryError(javaClass.simpleName, "cannot load loadTags", it) })
                    .disposedBy(subs)
        }
    }
    val uploaded = MutableLiveData<LiveResult<Pair<UserGif, GifEventData>>>()
    /**
     * Declared after the lazy properties but still ready when they first run, because lazy blocks
     * run only on first access, after construction.
     */
    private val subs = CompositeDisposable()

    fun loadTenorSuggestions() {
        refaceApp().reface.tenorSearchSuggestions(tenorTag)
                .subscribe(TenorSuggestionsConsumer(this), TenorSuggestionsErrorConsumer(this))
                .disposedBy(subs)
    }

    /**
     * Uploads the Tenor mp4 and posts the user gif made from it, or a Failure (NoFaceException when
     * no person was found in it).
     */
    fun uploadTenorGif(url: String, tenorId: String, eventData: GifEventData) {
        uploaded.postValue(LiveResult.Loading())
        refaceApp().reface.addTenorVideo(url, tenorId)
                .map(UploadTenorGifMapper(url))
                .subscribe(UploadTenorGifConsumer(this, eventData), UploadTenorGifErrorConsumer(this, eventData))
                .disposedBy(subs)
    }

    override fun onCleared() {
        subs.dispose()
    }

}

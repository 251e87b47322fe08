/*
 * Keeps the trending GIF feed state across fragment view re-creation and fetches its pages.
 * loadNextPage asks the app's reface service for the page at position. It stores the returned next
 * cursor and posts the page as Success, or reports the error and posts Failure to tenorGifs. A
 * separate LiveData, gifs, runs a keyword video query once, on first access, and every
 * subscription goes into subs, which is disposed when the model is cleared.
 */
package video.reface.apA.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import video.reface.apA.data.Gif
import video.reface.apA.disposedBy
import video.reface.apA.refaceApp
import video.reface.apA.sentryError
import video.reface.apA.tenor.TrendingGifs
import video.reface.apA.util.LiveResult

class TenorTrendingViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Lazy, so the query runs with whatever keyword holds at first access and is never repeated
     * when keyword changes later.
     */
    val gifs: LiveData<LiveResult<List<Gif>>> by lazy {
        MutableLiveData<LiveResult<List<Gif>>>().also { liveData ->
            refaceApp().reface.videosByKeyword(keyword)
                .subscribe(
                    {
                        liveData.postValue(LiveResult.Success(it))
                    },
                    {
                        sentryError(
                            this@TenorTrendingViewModel::class.java.simpleName,
                            "cannot load videos for keyword: $keyword",
                            it
                        )
                        liveData.postValue(LiveResult.Failure(it))
                    }
                )
                .disposedBy(subs)
        }
    }

    val tenorGifs: MutableLiveData<LiveResult<TrendingGifs>> = MutableLiveData<LiveResult<TrendingGifs>>()
    /**
     * Cursor for the next request; it starts empty and is replaced by each response's next value.
     */
    var position: String = ""
    var keyword: String = ""
    var subs = CompositeDisposable()
    /**
     * Set by the fragment after it starts the first load.
     */
    var initialized = false

    fun loadNextPage() {
        // No scheduler is applied here, and postValue lets the callbacks hand results to observers
        // from any thread.
        refaceApp().reface.tenorTrendingGifs(position)
            .subscribe(
                { trendingGifs ->
                    position = trendingGifs.next
                    tenorGifs.postValue(LiveResult.Success(trendingGifs))
                },
                {
                    sentryError(
                        this::class.java.simpleName,
                        "cannot load trending searches",
                        it
                    )
                    tenorGifs.postValue(LiveResult.Failure(it))
                }
            )
            .disposedBy(subs)
    }

    override fun onCleared() {
        // Cancels every pending request added to subs, including refreshes started by the
        // fragment.
        subs.dispose()
    }
}

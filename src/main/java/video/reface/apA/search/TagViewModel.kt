/*
 * Loads content for one tag: Reface videos by tagName into gifs, and paged Tenor gifs by
 * tenorTagName into tenorGifs. The first Tenor page is requested when tenorGifs is first read.
 * After that, loadNextPage fetches later pages with position as the cursor, and its consumers post
 * into the same LiveData. All subscriptions go into subs, which onCleared disposes.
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

class TagViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Set tagName and tenorTagName before gifs or tenorGifs is first read, because each lazy block
     * reads them only once, when it runs.
     */
    var tagName = ""
    var tenorTagName = ""
    /**
     * Tenor paging cursor: empty before the first page, then the next value of the last page
     * received.
     */
    var position = ""
    val gifs: LiveData<LiveResult<List<Gif>>> by lazy {
        MutableLiveData<LiveResult<List<Gif>>>().also { liveData ->
            val reface = refaceApp().reface
            reface.videosByTag(tagName)
                .subscribe({ liveData.postValue(LiveResult.Success(it)) },
                    {
                        val logString = "cannot load videos for tagName: $tagName"
                        sentryError(javaClass.simpleName, logString, it)
                        liveData.postValue(LiveResult.Failure(it))
                    }
                )
                .disposedBy(subs)
        }
    }
    val tenorGifs: MutableLiveData<LiveResult<TrendingGifs>> by lazy {
        MutableLiveData<LiveResult<TrendingGifs>>().also { liveData ->
            refaceApp().reface.tenorGifsByTag(tenorTagName, position)
                .subscribe({
                    // Move the cursor so the next loadNextPage call asks for the following page.
                    position = it.next
                    liveData.postValue(LiveResult.Success(it))
                },
                    {
                        val logString = "cannot load gifs for tenor tag: $tenorTagName"
                        sentryError(javaClass.simpleName, logString, it)
                        liveData.postValue(LiveResult.Failure(it))
                    }
                )
                .disposedBy(subs)
        }
    }
    private val subs = CompositeDisposable()

    /**
     * Requests the Tenor page at position; the consumers post it to tenorGifs and move position on.
     */
    fun loadNextPage() {
        refaceApp().reface.tenorGifsByTag(tenorTagName, position)
            .subscribe(TagNextPageConsumer(this), TagNextPageErrorConsumer(this))
            .disposedBy(subs)
    }

    override fun onCleared() {
        subs.dispose()
    }

}

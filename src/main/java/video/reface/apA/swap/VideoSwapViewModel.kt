/*
 * Runs a video face swap and exposes its MP4, GIF and story outputs as three LiveData streams.
 * doSwap asks the app's swap processor for a set of outputs, posts Loading on each stream, then
 * subscribes to each one. Each finished file is added to resultFiles and its Uri from
 * FileProvider.getUri is posted, or the error is posted as Failure. Another subscription forwards
 * the MP4 wait count to swapTimeToWait, and all subscriptions are added to the shared disposable.
 */
package video.reface.apA.swap

import android.app.Application
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import video.reface.apA.FileProvider
import video.reface.apA.breadcrumb
import video.reface.apA.disposedBy
import video.reface.apA.refaceApp
import video.reface.apA.sentryError
import video.reface.apA.showWatermark
import video.reface.apA.reface.FreeSwapsLimitException
import video.reface.apA.util.LiveResult

class VideoSwapViewModel(application: Application) : BaseSwapViewModel(application) {
    companion object {
        private val TAG = VideoSwapViewModel::class.java.simpleName
    }

    /**
     * Each stream moves from Loading to either Success with the file's Uri or Failure with the
     * error.
     */
    val swapMp4 = MutableLiveData<LiveResult<Uri>>()

    val swapGif = MutableLiveData<LiveResult<Uri>>()

    val swapStory = MutableLiveData<LiveResult<Uri>>()

    override fun doSwap(objectToSwap: ObjectToSwap, adToken: String) {
        // Any other ObjectToSwap returns here, so no stream changes and nothing is subscribed.
        if (objectToSwap !is VideoToSwap) return

        val files = refaceApp().swapProcessor.swap(
            objectToSwap.videoId,
            objectToSwap.mapForSwap,
            refaceApp().showWatermark(),
            adToken
        )

        files.mp4.apply {
            // Loading is posted before subscribing, so the Success or Failure from the
            // subscription is posted after it.
            swapMp4.postValue(LiveResult.Loading())
            subscribe({ file ->
                resultFiles.add(file)
                val uri = FileProvider.getUri(refaceApp(), file)
                swapMp4.postValue(LiveResult.Success(uri))
            }, { error ->
                // Expected network and limit errors only leave a breadcrumb
                if (error is TimeoutException ||
                    error is UnknownHostException ||
                    error is FreeSwapsLimitException
                ) {
                    breadcrumb(this@VideoSwapViewModel::class.java.simpleName, "error swapping $error")
                } else {
                    sentryError(this@VideoSwapViewModel::class.java.simpleName, "error swapping", error)
                }
                // Failure is posted whichever branch logged the error.
                swapMp4.postValue(LiveResult.Failure(error))
            }).disposedBy(disposable)
        }

        // The GIF and story handlers skip reporting DoNotLogThisUpstreamError, but every error
        // still ends as a Failure on its stream.
        files.gif
            .apply {
                swapGif.postValue(LiveResult.Loading())
                subscribe({ file ->
                    resultFiles.add(file)
                    val uri = FileProvider.getUri(refaceApp(), file)
                    swapGif.postValue(LiveResult.Success(uri))
                }, { error ->
                    if (error !is SwapProcessor.DoNotLogThisUpstreamError) sentryError(this@VideoSwapViewModel::class.java.simpleName, "error converting to gif", error)
                    swapGif.postValue(LiveResult.Failure(error))
                }).disposedBy(disposable)
            }

        files.mp4Story
            .apply {
                swapStory.postValue(LiveResult.Loading())
                subscribe({ file ->
                    resultFiles.add(file)
                    val uri = FileProvider.getUri(refaceApp(), file)
                    swapStory.postValue(LiveResult.Success(uri))
                }, { error ->
                    if (error !is SwapProcessor.DoNotLogThisUpstreamError) sentryError(this@VideoSwapViewModel::class.java.simpleName, "error converting to story", error)
                    swapStory.postValue(LiveResult.Failure(error))
                }).disposedBy(disposable)
            }

        // Errors here are only reported and never posted, so swapTimeToWait keeps its last count.
        files.timeToWaitMp4
            .subscribe({ count ->
                swapTimeToWait.postValue(count)
            }, { error ->
                if (error !is SwapProcessor.DoNotLogThisUpstreamError) sentryError(this::class.java.simpleName, "error count time to wait mp4", error)
            })
            .disposedBy(disposable)
    }

    /**
     * swapObject returns the same LiveData instance as swapMp4.
     */
    override val swapObject: MutableLiveData<LiveResult<Uri>>
        get() = swapMp4
}

/*
 * Runs the promo swap for BaseSwapViewModel. doSwap sends the video, the face mapping, the
 * watermark flag and the ad token to the swap processor and takes only its mp4 output. It posts
 * Loading, then either Success with a shareable uri or Failure, to swapPromo.
 */
package video.reface.apA.promo

import android.app.Application
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import video.reface.apA.FileProvider
import video.reface.apA.breadcrumb
import video.reface.apA.disposedBy
import video.reface.apA.refaceApp
import video.reface.apA.reface.FreeSwapsLimitException
import video.reface.apA.sentryError
import video.reface.apA.showWatermark
import video.reface.apA.swap.BaseSwapViewModel
import video.reface.apA.swap.ObjectToSwap
import video.reface.apA.swap.VideoToSwap
import video.reface.apA.util.LiveResult

/**
 * Swaps a promo video. Only the mp4 is made: the promo screen plays, saves and shares that alone.
 */
class PromoSwapViewModel(application: Application) : BaseSwapViewModel(application) {

    val swapPromo = MutableLiveData<LiveResult<Uri>>()

    /**
     * The base class reads the result through swapObject, so it sees the same LiveData the screen
     * observes.
     */
    override val swapObject: MutableLiveData<LiveResult<Uri>>
        get() = swapPromo

    override fun doSwap(objectToSwap: ObjectToSwap, adToken: String) {
        // Anything but a video is ignored, and no state is posted.
        if (objectToSwap !is VideoToSwap) return
        // postValue works from any thread, and the callbacks below have no observeOn.
        swapPromo.postValue(LiveResult.Loading())
        refaceApp().swapProcessor.swap(objectToSwap.videoId, objectToSwap.mapForSwap, refaceApp().showWatermark(), adToken)
            .mp4
            .subscribe({ file ->
                resultFiles.add(file)
                // The file is kept in resultFiles and shared as a FileProvider content uri.
                swapPromo.postValue(LiveResult.Success(FileProvider.getUri(refaceApp(), file)))
            }, { error ->
                // Expected network and limit errors only leave a breadcrumb
                if (error is TimeoutException || error is UnknownHostException || error is FreeSwapsLimitException) {
                    breadcrumb(javaClass.simpleName, "error swapping $error")
                } else {
                    sentryError(javaClass.simpleName, "error swapping", error)
                }
                swapPromo.postValue(LiveResult.Failure(error))
            })
            .disposedBy(disposable)
    }
}

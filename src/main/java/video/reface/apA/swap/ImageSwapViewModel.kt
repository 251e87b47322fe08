/*
 * Runs a face swap on a still image and publishes the resulting content Uri through swapImage,
 * which also serves as swapObject. The swap request either returns a ready path or a processing
 * id. A processing id is polled once a second until the swap is ready, and then the file is
 * downloaded into the image directory. Each subscription is tied to the inherited disposable.
 */
package video.reface.apA.swap

import android.app.Application
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import io.reactivex.Flowable
import io.reactivex.Single
import java.io.File
import java.util.concurrent.TimeUnit
import video.reface.apA.FileProvider
import video.reface.apA.disposedBy
import video.reface.apA.imageDir
import video.reface.apA.refaceApp
import video.reface.apA.reface.SwapResult
import video.reface.apA.util.LiveResult

class ImageSwapViewModel(application: Application) : BaseSwapViewModel(application) {

    val swapImage = MutableLiveData<LiveResult<Uri>>()

    override val swapObject: MutableLiveData<LiveResult<Uri>>
        get() = swapImage

    override fun doSwap(objectToSwap: ObjectToSwap, adToken: String) {
        // Any other ObjectToSwap kind is ignored, so swapImage receives no value at all.
        if (objectToSwap !is ImageToSwap) return
        // The swap is free only when neither purchase flag is set; for example, removeAdsPurchased
        // alone makes isFree false.
        val isFree = !(refaceApp().billing.broPurchased || refaceApp().billing.removeAdsPurchased)
        val swapSingle = refaceApp().reface
            .swapImage(objectToSwap.imageId, objectToSwap.mapForSwap, isFree, adToken)
            .flatMap { result ->
                when (result) {
                    is SwapResult.Processing -> {
                        // This is posted before polling starts, so observers can show the
                        // estimated wait.
                        swapTimeToWait.postValue(result.timeToWait)
                        refaceApp().reface.checkStatus(result.swapId)
                            .map { checkResult ->
                                if (checkResult !is SwapResult.Ready) {
                                    // Throwing here turns a not-ready status into an error, which
                                    // the retryWhen below catches.
                                    throw SwapProcessor.SwapNotReadyException()
                                }
                                checkResult.path
                            }
                            // poll the status once a second until the swap is ready
                            .retryWhen { errors ->
                                errors.flatMap { e ->
                                    if (e is SwapProcessor.SwapNotReadyException) {
                                        // Emitting any value makes retryWhen resubscribe to
                                        // checkStatus; the value itself is never used.
                                        Flowable.just(42)
                                    } else {
                                        // Any other error stops polling and reaches the failure
                                        // callback.
                                        Flowable.error<Int>(e)
                                    }
                                }.delay(1L, TimeUnit.SECONDS)
                            }
                            .delay(result.timeToWait.toLong(), TimeUnit.SECONDS)
                    }
                    is SwapResult.Ready -> Single.fromCallable { result.path }
                }
            }
            .flatMap { file ->
                val target = File(imageDir(refaceApp()), "${objectToSwap.imageId}.jpeg")
                // The target is recorded before downloading, and on a download error the file is
                // deleted but stays in the list.
                resultFiles.add(target)
                SwapProcessor.runDownloading(file, target)
                    .doOnError { target.delete() }
            }
        swapSingle.subscribe(
            { file ->
                val contentUri = FileProvider.getUri(refaceApp(), file)
                swapImage.postValue(LiveResult.Success(contentUri))
            },
            { swapImage.postValue(LiveResult.Failure(it)) }
        ).disposedBy(disposable)
    }

    companion object {
        val TAG: String = ImageSwapViewModel::class.java.simpleName
    }
}

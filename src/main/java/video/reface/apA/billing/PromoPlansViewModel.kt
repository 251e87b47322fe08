/*
 * Swaps the chosen face into the configured onboarding video and exposes the result as a local
 * file Uri through the lazily built video LiveData. The chain starts a swap, polls its status if
 * it is still processing, downloads the result with retries, writes it to resultFile and posts its
 * Uri. The whole chain is bounded by a 15-second timeout, so polling and download share that
 * budget. The subscription is stored in disposable, and onCleared disposes it and deletes the
 * cached file.
 */
package video.reface.apA.billing

import android.app.Application
import android.net.Uri
import com.github.davidmoten.rx2.RetryWhen
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import unnamed.PromoPlansResetConsumer
import video.reface.apA.breadcrumb
import video.reface.apA.refaceApp
import video.reface.apA.reface.SwapResult
import video.reface.apA.sentryError
import video.reface.apA.timeout
import video.reface.apA.util.HttpException
import video.reface.apA.util.RxHttp

public class PromoPlansViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Thrown when a status check is not Ready, so that the retryWhen below re-subscribes to
     * checkStatus.
     */
    public class SwapNotReadyException : Exception()

    val video: LiveData<Uri> by lazy {
        val liveData = MutableLiveData<Uri>()

        val selectedFaceId = refaceApp().prefs.selectedFaceId

        val gif = refaceApp().config.onboardingGif

        val useAsyncSwaps = refaceApp().config.remoteConfig.getBoolean("android_use_async_swaps")

        /**
         * If selectedFaceId is empty, no swap starts and this LiveData never receives a value.
         */
        if (selectedFaceId != "") {
            breadcrumb(javaClass.simpleName, "starting swap on onboarding/weekly promo activity")
            // Kept so onCleared can cancel the chain; this lazy block runs only on first access to
            // video, after construction.
            disposable =
                refaceApp().reface.swapVideo(gif.videoId, mapOf(gif.personId to arrayOf(selectedFaceId)), false, useAsyncSwaps, "")
                    .flatMap { result ->
                        when (result) {
                            is SwapResult.Processing -> refaceApp().reface.checkStatus(result.swapId)
                                .map { checkResult ->
                                    if (checkResult !is SwapResult.Ready) throw SwapNotReadyException()
                                    // Reached only for Ready results, since every other status
                                    // throws above.
                                    checkResult.path
                                }
                                // poll the status once a second while the swap is not ready yet
                                .retryWhen {
                                    // Only SwapNotReadyException triggers another poll; the
                                    // emitted value is ignored, and any other error ends the
                                    // chain.
                                    it.flatMap { e ->
                                        if (e is SwapNotReadyException) {
                                            Flowable.just(42)
                                        } else {
                                            Flowable.error<Int>(e)
                                        }
                                    }
                                        .delay(1, TimeUnit.SECONDS)
                                }
                                .timeout(result.timeToWait.toLong(), TimeUnit.SECONDS)
                            is SwapResult.Ready -> Single.just(result.path)
                        }
                    }
                    .flatMap { url ->
                        val retry = RetryWhen.action { attempt: RetryWhen.ErrorAndDuration ->
                            breadcrumb(javaClass.simpleName, "retrying getBytes: ${attempt.throwable()}")
                        }
                        // client errors are not retried
                        retry.retryIf(Predicate<Throwable> { it !is HttpException || it.code !in 400..499 })
                        // With maxRetries(5), getBytes runs at most six times, one second apart.
                        retry.delay(1L, TimeUnit.SECONDS)
                        retry.maxRetries(5)
                        RxHttp().getBytes(url)
                            .subscribeOn(Schedulers.io())
                            .retryWhen(retry.build())
                            .timeout(10, TimeUnit.SECONDS, "fetch onboarding screen swap result video")
                    }
                    .observeOn(Schedulers.io())
                    .map { bytes ->
                        resultFile.outputStream().use {
                            // Overwrites any earlier result, because resultFile has a fixed name.
                            it.write(bytes)
                        }
                        resultFile
                    }
                    .map { Uri.fromFile(resultFile) }
                    .timeout(15, TimeUnit.SECONDS, "onboarding screen swap video")
                    .doOnError { err ->
                        if (err !is TimeoutException && err !is UnknownHostException) {
                            // Timeouts and unknown-host failures are only left as breadcrumbs,
                            // while every other error goes to sentryError.
                            sentryError(javaClass.simpleName, "error onboarding swap2", err)
                        } else {
                            breadcrumb(javaClass.simpleName, "error onboarding swap1 $err")
                        }
                    }
                    .doOnError(PromoPlansResetConsumer<Uri>(1, this))
                    .subscribe({ liveData.postValue(it) }, PromoPlansResetConsumer<Uri>(0, liveData))
        }

        /**
         * Returned at once; the Uri arrives later through postValue, which can be called from the
         * io thread.
         */
        liveData
    }

    var disposable: Disposable? = null

    /**
     * Shared by the write step and onCleared, which deletes it.
     */
    val resultFile = File(refaceApp().cacheDir, "onboarding-swap.mp4")

    override fun onCleared() {
        // Stops a swap, poll or download that is still running.
        disposable?.dispose()
        resultFile.delete()
    }
}

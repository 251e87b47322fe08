/*
 * Turns a video id and a person-to-face mapping into RxJava singles for a swapped mp4, a gif made
 * from it and a vertical story clip, all written to fixed file names in the video directory. Faces
 * are version-checked and uploaded, the swap is requested, a Processing answer is polled until
 * Ready, and the result is downloaded. The mp4 and gif singles are cached, so their work runs once
 * and is shared by the steps that depend on them. The story waits for the gif attempt, and both
 * fail if the mp4 fails.
 */
package video.reface.apA.swap

import com.github.davidmoten.rx2.RetryWhen
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.SingleSubject
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import video.reface.apA.RefaceApp
import video.reface.apA.breadcrumb
import video.reface.apA.sentryError
import video.reface.apA.timeout
import video.reface.apA.videoDir
import video.reface.apA.reface.AddNewFaceException
import video.reface.apA.reface.FreeSwapsLimitException
import video.reface.apA.reface.SwapResult
import video.reface.apA.util.HttpException
import video.reface.apA.util.RxHttp
import video.reface.apA.util.convertToGif
import video.reface.apA.util.makeNewRatio
import video.reface.apA.util.repeatIfShort

class SwapProcessor(private val refaceApp: RefaceApp) {

    /**
     * Replaces the mp4 error inside the gif chain, so later steps can tell an mp4 failure from a
     * gif failure.
     */
    class DoNotLogThisUpstreamError() : Exception()

    /**
     * Raised when a status check is not yet Ready; it only drives the one-second polling retry.
     */
    class SwapNotReadyException : Exception()

    companion object {
        private val TAG = SwapProcessor::class.java.simpleName

        /**
         * Non-HTTP errors and HTTP errors outside 400..499 are retried up to 5 times, with waits
         * of 1, 1.5, 2.25, 3.375 and about 5.06 seconds (capped at 10). The whole single, retries
         * included, times out after 120 seconds.
         */
        fun runDownloading(
            url: String,
            fileMp4: File
        ): Single<File> {
            return RxHttp()
                .getInputStream(url)
                .subscribeOn(Schedulers.io())
                .map {
                    // Each attempt opens the file again and truncates it, so bytes from a failed
                    // attempt do not remain.
                    val output = FileOutputStream(fileMp4)
                    try {
                        it.copyTo(output)
                    } finally {
                        // Both streams are closed even if one close throws, and close errors never
                        // hide a copy error.
                        runCatching { it.close() }
                        runCatching { output.close() }
                    }
                    fileMp4
                }.retryWhen(RetryWhen.action {
                    breadcrumb(
                        javaClass.simpleName,
                        "retrying getBytes: ${it.throwable()}"
                    )
                }
                    // Client errors (4xx) are not retried
                    .retryIf(Predicate<Throwable> {
                        if (it is HttpException) {
                            when (it.code) {
                                in (400..499) -> false
                                else -> true
                            }
                        } else true
                    })
                    .exponentialBackoff(1, 10, TimeUnit.SECONDS, 1.5)
                    .maxRetries(5)
                    .build()
                ).timeout(120, TimeUnit.SECONDS, "fetch swap result video")
        }
    }

    fun swap(
        videoId: String,
        personFaceMapping: Map<String, Array<String>>,
        watermark: Boolean,
        adToken: String
    ): SwappedFiles {
        val videoDir = videoDir(refaceApp)
        val fileMp4 = File(videoDir, "reface.mp4")
        val fileGif =
            fileMp4.resolveSibling("reface.gif")
        val file8x16 =
            fileMp4.resolveSibling("reface8x16.mp4")
        val fileStory =
            fileMp4.resolveSibling("reface-story.mp4")
        // Its entries are read once, when the chain is built; after the uploads succeed it holds
        // the uploaded face ids.
        val facesAtomicReference = AtomicReference(personFaceMapping)

        // Signalled only on the Processing branch, with the server's estimated wait in seconds.
        val timeToWaitMp4Subject = SingleSubject.create<Int>()

        val downloadMp4Observable = Observable.fromIterable(facesAtomicReference.get().entries)
                .subscribeOn(Schedulers.io())
                .flatMapSingle { entry ->
                    val key = entry.key
                    // For each person, the face list is checked, uploaded if needed and mapped to
                    // ids; 16 is only the initial list capacity.
                    val faceIds = Observable.just(entry.value).subscribeOn(Schedulers.io()).map { it.asList() }
                        .flatMap { refaceApp.faceVersionUpdater.checkVersionAndUploadFace(it) }
                        .map { it.id }
                    faceIds.toList(16)
                        .map { Pair(key, it.toTypedArray()) }
                }
            .reduce(
            LinkedHashMap<String, Array<String>>()
        ) { uuidMap, pair ->
            uuidMap.put(pair.first, pair.second)
            // flatMapSingle emits persons in completion order, so the map keeps that order, not
            // the input order.
            uuidMap
        }.map { it.toMap() }
            .doOnSuccess { facesAtomicReference.set(it) }
            .flatMap {
                // Whether the server swaps asynchronously comes from the remote config flag.
                refaceApp.reface.swapVideo(
                    videoId,
                    it,
                    watermark,
                    refaceApp.config.remoteConfig.getBoolean("android_use_async_swaps"),
                    adToken
                )
            }
            .flatMap {
                when (it) {

                    is SwapResult.Processing -> {
                        timeToWaitMp4Subject.onSuccess(it.timeToWait)
                        // Polls the status; a non-Ready answer becomes SwapNotReadyException and
                        // resubscribes one second later. The trailing delay holds the Ready path
                        // back by timeToWait seconds after it arrives.
                        refaceApp.reface.checkStatus(it.swapId)
                            .map { checkResult ->
                                when (checkResult) {
                                    is SwapResult.Ready -> {
                                        checkResult.path
                                    }
                                    else -> throw SwapNotReadyException()
                                }
                            }
                            .retryWhen {
                                it.flatMap {
                                    // The emitted value only triggers resubscription; any other
                                    // error ends polling.
                                    when (it) {
                                        is SwapNotReadyException -> Flowable.just<Any>(42)
                                        else -> Flowable.error<Any>(it)
                                    }
                                }
                                    .delay(1, TimeUnit.SECONDS)
                            }.delay(it.timeToWait.toLong(), TimeUnit.SECONDS)
                    }
                    is SwapResult.Ready -> Single.just(it.path)
                }
            }
            .flatMap { runDownloading(it, fileMp4) }
            .observeOn(Schedulers.io())
            .doOnError { fileMp4.delete() }
            // Retries once after syncing purchases and once after refreshing face versions
            .retryWhen { attempts ->
                var broSwapLimitRetried = false
                // These flags live per subscription of the retry handler, so each recovery below
                // runs at most once and a second such error fails the chain.
                var swapRetried = false

                attempts.flatMapSingle(Function<Throwable, Single<out Any>> { err ->
                    when {
                        // Syncs purchases, then resubscribes the whole chain (uploads, swap,
                        // download). If the sync fails, it is logged and its error ends the chain.
                        err is FreeSwapsLimitException && refaceApp.billing.broPurchased && !err.isBro && !broSwapLimitRetried -> {
                            broSwapLimitRetried = true

                            refaceApp.syncPurchases()
                                .doOnError {
                                    sentryError(javaClass.simpleName, "error syncing purchases on swap FreeSwapsLimitException", it)
                                }
                                .toSingleDefault(Unit)
                        }
                        // Revalidates face versions once, then repeats the whole chain.
                        err is AddNewFaceException && !swapRetried -> {
                            swapRetried = true
                            refaceApp.faceVersionUpdater.validateFaceVersionOnSwap()
                        }
                        else -> Single.error<Any>(err)
                    }
                })
            }
            .cache()

        // One shared instance, so later checks can match on its type.
        val errorOnMp4Error = DoNotLogThisUpstreamError()

        // Conversion starts only after the cached mp4 succeeds, and a partial gif is deleted on
        // failure.
        val downloadGifObservable = downloadMp4Observable
            .onErrorResumeNext(Single.error<File>(errorOnMp4Error))
            .flatMap {
                convertToGif(
                    fileMp4,
                    17f,
                    fileGif
                ).subscribeOn(Schedulers.io())
                    .doOnError { fileGif.delete() }
                    .toSingleDefault(fileGif)
            }
            .cache()

        // A failed gif still lets the story be made, unless the mp4 itself failed
        val downloadGifObservableOnErrorResumeNext = downloadGifObservable
            .onErrorResumeNext { it: Throwable ->
                when (it) {
                    is DoNotLogThisUpstreamError -> Single.error<File>(it)
                    else -> Single.just(fileGif)
                }
            }

        // Built on the gif attempt, so the story is made even when only the gif failed. The mp4 is
        // reframed to an 8:16 ratio, passed through repeatIfShort with 10f into the story file,
        // and the intermediate file is removed afterwards. Not cached, so each subscriber repeats
        // this work.
        val downloadStoryObservable = downloadGifObservableOnErrorResumeNext
            .flatMap {
                (makeNewRatio(fileMp4, 8f / 16f, file8x16))
                    .subscribeOn(Schedulers.io())
                    .andThen(
                        repeatIfShort(file8x16, fileStory, 10f).doFinally { file8x16.delete() }
                            .subscribeOn(Schedulers.io())
                    )
                    .doOnError {
                        file8x16.delete()
                        fileStory.delete()
                    }.toSingleDefault(fileStory)
            }

        // Nothing runs until a single is subscribed; subscribing to gif or story also starts the
        // cached mp4 work.
        val files = SwappedFiles(
            mp4 = downloadMp4Observable,
            gif = downloadGifObservable,
            mp4Story = downloadStoryObservable,
            timeToWaitMp4 = timeToWaitMp4Subject
        )
        return files
    }
}

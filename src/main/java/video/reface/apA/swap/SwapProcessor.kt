package video.reface.apA.swap

import j0.l.a.a.g
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import m0.b.a0.h
import m0.b.b0.e.a.e
import m0.b.b0.e.b.l
import m0.b.b0.e.e.i0_2
import m0.b.b0.e.e.u
import m0.b.b0.e.e.x0
import m0.b.g0.a
import m0.b.h0.f
import m0.b.n
import m0.b.t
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

    class DoNotLogThisUpstreamError() : Exception()

    class SwapNotReadyException : Exception()

    companion object {
        private val TAG = SwapProcessor::class.java.simpleName

        fun runDownloading(
            url: String,
            fileMp4: File
        ): t<File> {
            return RxHttp()
                .getInputStream(url)
                .s(a.c)
                .m {
                    // Both streams are closed in finally, so a failed copy still releases the
                    // network stream and the file handle.
                    val output = FileOutputStream(fileMp4)
                    try {
                        it.copyTo(output)
                    } finally {
                        q0.p0.c.d(it)
                        q0.p0.c.d(output)
                    }
                    fileMp4
                }.p(g.a {
                    breadcrumb(
                        javaClass.simpleName,
                        "retrying getBytes: ${it.a}"
                    )
                }.apply {
                    // Client errors (4xx) are not retried
                    c = m0.b.a0.j<Throwable> {
                        // Only an HttpException with a 4xx code is rejected; any other error, HTTP
                        // or not, is accepted.
                        if (it is HttpException) {
                            when (it.code) {
                                in (400..499) -> false
                                else -> true
                            }
                        } else true
                    }
                }.c(1, 10, TimeUnit.SECONDS, 1.5)
                    .d(5)
                    .a()
                ).timeout(120, TimeUnit.SECONDS, "fetch swap result video")
        }
    }

    fun swap(
        videoId: String,
        personFaceMapping: Map<String, Array<String>>,
        watermark: Boolean,
        adToken: String
    ): SwappedFiles {
        // Every output has a fixed name in videoDir, so each swap overwrites the files of the
        // previous one.
        val videoDir = videoDir(refaceApp)
        val fileMp4 = File(videoDir, "reface.mp4")
        val fileGif =
            fileMp4.resolveSibling("reface.gif")
        val file8x16 =
            fileMp4.resolveSibling("reface8x16.mp4")
        val fileStory =
            fileMp4.resolveSibling("reface-story.mp4")
        // Starts as the caller's mapping and is replaced below with the mapping of uploaded face
        // ids.
        val facesAtomicReference = AtomicReference(personFaceMapping)

        val timeToWaitMp4Subject = f<Int>()

        val downloadMp4Observable = i0_2(
            n.r(facesAtomicReference.get().entries)
                .F(a.c)
                .p { entry ->
                    val key = entry.key
                    val faceIds = u(n.q(entry.value).F(a.c)) { it.asList() }
                        .p { refaceApp.faceVersionUpdater.checkVersionAndUploadFace(it) }
                        .u { it.id }
                    x0(faceIds, 16)
                        .m { Pair(key, it.toTypedArray()) }
                },
            LinkedHashMap<String, Array<String>>()
        ) { uuidMap, pair ->
            uuidMap.put(pair.first, pair.second)
            uuidMap
        }.m { it.toMap() }
            .j { facesAtomicReference.set(it) }
            .k {
                refaceApp.reface.swapVideo(
                    videoId,
                    it,
                    watermark,
                    refaceApp.config.remoteConfig.c("android_use_async_swaps"),
                    adToken
                )
            }
            .k {
                when (it) {

                    is SwapResult.Processing -> {
                        // Only the Processing branch feeds this subject; a Ready result gives it
                        // no value from here.
                        timeToWaitMp4Subject.onSuccess(it.timeToWait)
                        refaceApp.reface.checkStatus(it.swapId)
                            .m { checkResult ->
                                when (checkResult) {
                                    is SwapResult.Ready -> {
                                        // Any status other than Ready throws
                                        // SwapNotReadyException, which the handler below treats
                                        // apart from every other error.
                                        checkResult.path
                                    }
                                    else -> throw SwapNotReadyException()
                                }
                            }
                            .p {
                                it.j {
                                    when (it) {
                                        is SwapNotReadyException -> m0.b.h.l<Any>(42)
                                        else -> m0.b.b0.e.b.i<Any>(m0.b.b0.b.a.i<Any, Throwable>(it))
                                    }
                                }
                                    .h(1, TimeUnit.SECONDS)
                            }.g(it.timeToWait.toLong(), TimeUnit.SECONDS)
                    }
                    is SwapResult.Ready -> t.l(it.path)
                }
            }
            .k { runDownloading(it, fileMp4) }
            .n(a.c)
            .i { fileMp4.delete() }
            // Retries once after syncing purchases and once after refreshing face versions
            .p { attempts ->
                var broSwapLimitRetried = false
                // Each flag lets its branch run at most once per swap, so a repeated error of the
                // same kind falls through to the rethrow.
                var swapRetried = false

                l(attempts, h<Throwable, t<out Any>> { err ->
                    when {
                        // This applies only when billing reports the purchase but the server error
                        // says the user is not bro.
                        err is FreeSwapsLimitException && refaceApp.billing.broPurchased && !err.isBro && !broSwapLimitRetried -> {
                            broSwapLimitRetried = true

                            // A sync failure is reported but replaced by Unit, so this path
                            // continues even when syncing fails.
                            refaceApp.syncPurchases()
                                .i {
                                    sentryError(javaClass.simpleName, "error syncing purchases on swap FreeSwapsLimitException", it)
                                }
                                .p(Unit)
                        }
                        err is AddNewFaceException && !swapRetried -> {
                            swapRetried = true
                            refaceApp.faceVersionUpdater.validateFaceVersionOnSwap()
                        }
                        else -> m0.b.b0.e.f.i<Any>(m0.b.b0.b.a.i<Any, Throwable>(err))
                    }
                }, false, Int.MAX_VALUE)
            }
            .v()
            .y(1).J()
            .A()

        // This is one shared instance, so a gif failure caused by the mp4 can be told apart from a
        // conversion failure.
        val errorOnMp4Error = DoNotLogThisUpstreamError()

        val downloadGifObservable = downloadMp4Observable
            .o(m0.b.b0.b.a.i<Throwable, t<File>>(m0.b.b0.e.f.i(m0.b.b0.b.a.i<Any, Throwable>(errorOnMp4Error))))
            .k {
                convertToGif(
                    fileMp4,
                    17f,
                    fileGif
                ).o(a.c)
                    .i { fileGif.delete() }
                    .p(fileGif)
            }
            .v()
            .y(1).J()
            .A()

        // A failed gif still lets the story be made, unless the mp4 itself failed
        val downloadGifObservableOnErrorResumeNext = downloadGifObservable
            .o {
                // Only the mp4 sentinel ends the chain; a failed gif still yields fileGif, even if
                // it was deleted.
                when (it) {
                    is DoNotLogThisUpstreamError -> m0.b.b0.e.f.i<File>(m0.b.b0.b.a.i<Any, Throwable>(it))
                    else -> t.l(fileGif)
                }
            }

        val downloadStoryObservable = downloadGifObservableOnErrorResumeNext
            .k {
                (makeNewRatio(fileMp4, 8f / 16f, file8x16))
                    .o(a.c)
                    .g(
                        e(repeatIfShort(file8x16, fileStory, 10f)) { file8x16.delete() }
                            .o(a.c)
                    )
                    .i {
                        // On failure both the intermediate and the story file are removed.
                        file8x16.delete()
                        fileStory.delete()
                    }.p(fileStory)
            }

        val files = SwappedFiles(
            swappedMp4FileSubject = downloadMp4Observable,
            swappedGifFileSubject = downloadGifObservable,
            swapped8x16FileSubject = downloadStoryObservable,
            timeToWaitMp4Subject = timeToWaitMp4Subject
        )
        return files
    }
}

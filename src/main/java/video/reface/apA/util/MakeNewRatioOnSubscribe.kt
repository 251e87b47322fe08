package video.reface.apA.util

import android.util.Size
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import j0.h.a.a.f
import j0.h.a.a.g
import video.reface.apA.getVideoResolution
import video.reface.apA.roundToEven
import java.io.File
import java.util.concurrent.Executors

class MakeNewRatioOnSubscribe(
    private val inputFile: File,
    private val newRatio: Float,
    private val outputFile: File
) : CompletableOnSubscribe {
    override fun subscribe(emitter: CompletableEmitter) {
        val resolution = getVideoResolution(inputFile.path)
        val w = resolution.width
        val h = resolution.height
        val currentRatio = w.toFloat() / h
        // One side is kept and the other grows, so neither dimension shrinks. E.g. 1920x1080 to
        // ratio 1.0 gives 1920x1920, and 1080x1920 to ratio 1.0 also gives 1920x1920.
        val size = when {
            currentRatio > newRatio -> Size(w, roundToEven(h * currentRatio / newRatio))
            else -> Size(roundToEven(w / currentRatio * newRatio), h)
        }
        val composer = g(inputFile.path, outputFile.path)
        composer.d = Size(size.width, size.height)
        composer.f = object : g.a {
            override fun onProgress(progress: Double) {}
            override fun onCompleted() = emitter.onComplete()
            override fun onFailed(exception: Exception) = emitter.onError(exception)
        }
        // the composer runs on its own executor, created on first use
        if (composer.i == null) {
            composer.i = Executors.newSingleThreadExecutor()
        }
        composer.i.execute(f(composer))
        // Cancelling stops the composer's executor. One is created first if missing, so
        // shutdownNow always has an executor.
        emitter.setCancellable {
            if (composer.i == null) {
                composer.i = Executors.newSingleThreadExecutor()
            }
            composer.i.shutdownNow()
        }
    }
}

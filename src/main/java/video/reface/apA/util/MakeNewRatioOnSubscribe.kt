/*
 * Resizes a video to a target width-to-height ratio with Mp4Composer, exposed as an RxJava
 * Completable source. The composer listener ends the emitter on completion or failure, and
 * disposal cancels the composer.
 */
package video.reface.apA.util

import android.util.Size
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import com.daasuu.mp4compose.composer.Mp4Composer
import video.reface.apA.getVideoResolution
import video.reface.apA.roundToEven
import java.io.File

class MakeNewRatioOnSubscribe(
    private val inputFile: File,
    private val newRatio: Float,
    private val outputFile: File
) : CompletableOnSubscribe {
    override fun subscribe(emitter: CompletableEmitter) {
        val resolution = getVideoResolution(inputFile.path)
        val width = resolution.width
        val height = resolution.height
        val currentRatio = width.toFloat() / height
        // Only one side grows. Changing 1920x1080 to ratio 1 keeps the width and sets the height
        // to 1920, and changing 1080x1920 to ratio 1 keeps the height and sets the width to 1920.
        val size = when {
            currentRatio > newRatio -> Size(width, roundToEven(height * currentRatio / newRatio))
            else -> Size(roundToEven(width / currentRatio * newRatio), height)
        }
        val composer = Mp4Composer(inputFile.path, outputFile.path)
            .size(size.width, size.height)
            .listener(object : Mp4Composer.Listener {
                override fun onProgress(progress: Double) {}
                override fun onCompleted() = emitter.onComplete()
                override fun onFailed(exception: Exception) = emitter.onError(exception)
            })
            .start()
        // Cancelling stops the composer.
        emitter.setCancellable { composer.cancel() }
    }
}

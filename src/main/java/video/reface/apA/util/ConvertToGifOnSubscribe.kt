/*
 * Converts a video to an animated GIF as an RxJava Completable source by running one FFmpeg
 * command on the subscribing thread. It first reads the media info to decide whether to cap the
 * frame rate. The filter graph then builds a palette from the video and applies it with Bayer
 * dithering. Disposal calls FFmpeg.cancel, and the disposed check skips the command entirely.
 */
package video.reface.apA.util

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import video.reface.apA.breadcrumb
import java.io.File

class ConvertToGifOnSubscribe(
    private val inputFile: File,
    private val maxFps: Float,
    private val outputFile: File
) : CompletableOnSubscribe {
    override fun subscribe(emitter: CompletableEmitter) {
        emitter.setCancellable {
            FFmpeg.cancel()
        }
        val info = FFmpeg.getMediaInformation(inputFile.absolutePath, 10000L)
        if (info == null) {
            emitter.onError(FFmpegException("convertToGif failed. could not get media info"))
            return
        }
        // Throws if the file has no video stream, and Completable.create passes that exception to
        // the subscriber as an error.
        val videoStream = info.streams.first { it.type == "video" }
        val currentFps = videoStream.averageFrameRate.toFloat()
        // Caps only a clearly faster source: with maxFps 15, a 30 fps input gets fps=15, while a
        // 15.05 fps input is left alone.
        val fps = if (currentFps > maxFps + 0.1) "fps=$maxFps" else ""
        val fpsAdd = if (fps.isBlank()) "" else "$fps[f];[f]"
        // The split feeds one copy to palettegen and maps the other through that palette with
        // paletteuse.
        val command = "-y -i $inputFile -filter_complex [0:v]${fpsAdd}split[a][b]" +
                ";[a]palettegen[p];[b][p]paletteuse=dither=bayer:bayer_scale=3" +
                " -f gif $outputFile"
        if (emitter.isDisposed) return
        when (val rc = FFmpeg.execute(command)) {
            0 -> { // success
                breadcrumb("mp4Utils", "convertToGif completed successfully.")
                emitter.onComplete()
            }
            255 -> breadcrumb("mp4Utils", "convertToGif cancelled by user.") // cancelled
            else -> { //RETURN_CODE_ERROR
                val lastOutput = Config.getLastCommandOutput()
                emitter.onError(FFmpegException("convertToGif failed with exitCode=$rc"))
            }
        }
    }
}

/*
 * Builds a Completable that makes an MP4 last at least minDuration seconds. The input's duration
 * is read with MediaMetadataRetriever. A long enough file is simply renamed to the output;
 * otherwise FFmpeg concatenates copies of it and cuts the result at minDuration. The deletion and
 * rename happen when call runs, but the FFmpeg work waits until the returned Completable is
 * subscribed.
 */
package video.reface.apA.util

import android.media.MediaMetadataRetriever
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import io.reactivex.Completable
import video.reface.apA.breadcrumb
import java.io.File
import java.util.concurrent.Callable

class RepeatIfShortCallable(
    private val outputFile: File,
    private val minDuration: Float,
    private val inputFile: File
) : Callable<Completable> {
    override fun call(): Completable {
        // Clears any earlier result so the rename or FFmpeg write starts with no output file.
        if (outputFile.exists()) outputFile.delete()

        val path = inputFile.absolutePath
        val retriever = MediaMetadataRetriever()
        val duration = try {
            retriever.setDataSource(path)
            // A missing duration becomes 0, which sends the file down the repeat path; 2500 ms
            // later becomes 2.5 s.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) ?: "0"
        } finally {
            retriever.release()
        }
        val length = duration.toFloat() / 1000f

        return when {
            // The comparison is strict, so a file exactly minDuration long is still repeated.
            length > minDuration -> {
                if (!inputFile.renameTo(outputFile)) {
                    Completable.error(Exception("repeatIfShort: cannot rename $inputFile to $outputFile"))
                } else {
                    Completable.complete()
                }
            }
            else -> Completable.create {
                it.setCancellable {
                    FFmpeg.cancel()
                }

                val concatListFile: File
                try {
                    concatListFile = File.createTempFile("tmp", null)
                    var content = ""
                    // Fifty entries cap the output at fifty times the input length. A 2.5 s clip
                    // with minDuration 5 uses only two of them before -t stops the output.
                    repeat(50) {
                        content += "file '${inputFile.absolutePath}'\n"
                    }
                    concatListFile.writeText(content)
                } catch (th: Throwable) {
                    it.onError(Exception("repeatMp4 cannot create listfile", th))
                    return@create
                }

                // -safe 0 allows absolute paths in the list, and -c copy joins the streams without
                // re-encoding.
                val command = "-y -f concat -safe 0 -i $concatListFile -c copy -t $minDuration -f mp4" +
                        " $outputFile"
                if (!it.isDisposed) {
                    when (val rc = FFmpeg.execute(command)) {
                        0 -> { // success
                            breadcrumb("mp4Utils", "repeatMp4 completed successfully.")
                            it.onComplete()
                        }
                        255 -> breadcrumb("mp4Utils", "repeatMp4 cancelled by user.") // cancelled
                        else -> { //RETURN_CODE_ERROR
                            val lastOutput = Config.getLastCommandOutput()
                            it.onError(FFmpegException("repeatMp4 failed with exitCode=$rc"))
                        }
                    }
                }

                // Runs after every FFmpeg outcome or a skipped run, but not after an early return
                // caused by a failed list write.
                concatListFile.delete()
            }
        }
    }
}

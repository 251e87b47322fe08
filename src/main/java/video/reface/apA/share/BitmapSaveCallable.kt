/*
 * Saves a bitmap as a full-quality JPEG, choosing the storage path by Android version. On Q and
 * later it asks the model for a target uri and writes through the app's content resolver. Before Q
 * it writes to a file the model creates, then has the model register that file with the media
 * store. On either path a failed write removes the new target before the error is rethrown, and
 * the caller gets the saved location back typed as Any.
 */
package video.reface.apA.share

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.Callable
import video.reface.apA.refaceApp

// Writes the bitmap as JPEG into a new saved media entry and returns its uri
class BitmapSaveCallable(
    private val model: ShareViewModel,
    private val bitmap: Bitmap,
    private val format: ShareViewModel.Format
) : Callable<Any> {

    @Throws(IOException::class)
    override fun call(): Any {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val resolver = model.refaceApp().contentResolver
            val uri = model.externalStorageUri(format, resolver)
            var stream: OutputStream? = null
            try {
                stream =
                    resolver.openOutputStream(uri)
                        ?: throw IllegalStateException("Failed to open output stream")
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            } catch (th: Throwable) {
                // Any failure, including a null stream, removes the new entry so no empty item is
                // left behind, then the original error is rethrown.
                resolver.delete(uri, null, null)
                throw th
            } finally {
                stream?.close()
            }
            return uri
        } else {
            val file = model.createFileForSave(format)
            var stream: OutputStream? = null
            try {
                stream = FileOutputStream(file)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            } catch (th: Throwable) {
                file.delete()
                throw th
            } finally {
                stream?.close()
            }
            // Runs only after a successful write and close, so the media store sees the finished
            // file.
            model.updateMediaStore(file, format)
            return Uri.fromFile(file)
        }
    }
}

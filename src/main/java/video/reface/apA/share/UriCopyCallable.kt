/*
 * Copies existing content, read by uri through the content resolver, into new saved media, using
 * the same version split as BitmapSaveCallable. On Q and later the target is a resolver uri from
 * the model. Before Q it is a file from createFileForSave, which is registered with the media
 * store after the copy. The result is Unit, so callers learn only whether the copy succeeded,
 * never the new location.
 */
package video.reface.apA.share

import android.net.Uri
import android.os.Build
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.Callable
import video.reface.apA.refaceApp

// Copies the content at uri into a new saved media entry, removing the target on failure
class UriCopyCallable(
    private val model: ShareViewModel,
    private val uri: Uri,
    private val format: ShareViewModel.Format
) : Callable<Any> {

    @Throws(IOException::class)
    override fun call(): Any {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val resolver = model.refaceApp().contentResolver
            val outputUri = model.externalStorageUri(format, resolver)
            var output: OutputStream? = null
            var input: InputStream? = null
            try {
                // The output is opened before the input, so a source that cannot be opened still
                // leaves a target entry, which the catch deletes.
                output = resolver.openOutputStream(outputUri)
                    ?: throw IllegalStateException("Failed to open output stream")
                input = resolver.openInputStream(uri)
                    ?: throw IllegalStateException("Failed to open input stream")

                input.copyTo(output)
            } catch (th: Throwable) {
                resolver.delete(outputUri, null, null)
                throw th
            } finally {
                // Both streams are closed after the catch has run, whether or not the copy
                // succeeded.
                input?.close()
                output?.close()
            }
        } else {
            val file = model.createFileForSave(format)
            var output: OutputStream? = null
            var input: InputStream? = null
            try {
                output = FileOutputStream(file)
                input = model.refaceApp().contentResolver.openInputStream(uri)
                    ?: throw IllegalStateException("Failed to open input stream")

                input.copyTo(output)
            } catch (th: Throwable) {
                file.delete()
                throw th
            } finally {
                input?.close()
                output?.close()
            }
            // Skipped when the copy throws, so a deleted file is never registered.
            model.updateMediaStore(file, format)
        }
        return Unit
    }
}

/*
 * Subclasses the AndroidX FileProvider and builds content URIs for files, using the fixed
 * authority string passed to getUriForFile.
 */
package video.reface.apA

import android.content.Context
import android.net.Uri

import java.io.File

class FileProvider : androidx.core.content.FileProvider() {
    companion object {
        fun getUri(context: Context, file: File): Uri {
            return androidx.core.content.FileProvider
                .getUriForFile(context, "video.reface.apA.FileProvider", file)
        }
    }
}

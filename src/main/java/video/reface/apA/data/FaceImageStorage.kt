/*
 * Keeps face images in a faces folder under app-private storage, with one subfolder per id holding
 * a JPEG preview and a copy of the original image.
 */
package video.reface.apA.data

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import java.io.FileOutputStream

class FaceImageStorage(context: Context) {

    val root = context.filesDir
    val faceDir = File(root, "faces")

    fun add(id: String, originalPath: String, bitmap: Bitmap): AddStoreResult {
        dir(id).mkdirs()

        val previewFile = File(dir(id), "preview.jpg")
        val imageFile = File(dir(id), "image.jpg")
        FileOutputStream(previewFile).use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }

        File(originalPath.replace("file://", "")).copyTo(imageFile)

        return AddStoreResult(Uri.fromFile(imageFile), Uri.fromFile(previewFile))
    }

    fun dir(id: String) = File(faceDir, id)

    fun deleteAll() {
        // listFiles returns null when faces is missing, so nothing runs in that case. The faces
        // folder itself is kept.
        faceDir.listFiles()?.forEach { file -> file.deleteRecursively() }
    }

}

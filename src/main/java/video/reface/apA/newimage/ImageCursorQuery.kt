/*
 * Queries MediaStore external images for rows whose mime type is image/jpg or image/jpeg, newest
 * DATE_TAKEN first, returning only the id and date columns. A null cursor fails the !! and reaches
 * ImageCursorError as Failure.
 */
package video.reface.apA.newimage

import android.database.Cursor
import android.provider.MediaStore
import java.util.concurrent.Callable
import video.reface.apA.refaceApp

class ImageCursorQuery(
    private val model: ImageGalleryViewModel
) : Callable<Cursor> {

    override fun call(): Cursor {
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATE_TAKEN
        )

        val selectionArgs = arrayOf("image/jpg", "image/jpeg")

        return model.refaceApp().contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            "mime_type = ? or mime_type = ?",
            selectionArgs,
            "${MediaStore.Images.Media.DATE_TAKEN} DESC"
        )!!
    }
}

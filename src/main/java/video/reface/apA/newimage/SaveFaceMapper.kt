/*
 * Turns the decoded original image into a saved face. It crops the image using the server-detected
 * box, stores the crop, and builds a face record that is saved to the database before it is
 * emitted.
 */
package video.reface.apA.newimage

import android.graphics.Bitmap
import io.reactivex.Single
import io.reactivex.functions.Function
import video.reface.apA.cropFace
import video.reface.apA.data.Face as FaceItem
import video.reface.apA.refaceApp
import video.reface.apA.reface.Face

class SaveFaceMapper(
    private val viewModel: NewImageViewModel,
    private val faceData: Face,
    private val isSelfie: Boolean
) : Function<Bitmap, Single<FaceItem>> {

    override fun apply(original: Bitmap): Single<FaceItem> {
        // This is the ratio of local to server image width; for example, a 2000 px decoded width
        // over a 1000 px server width gives 2.0.
        val scaleFactor = original.width / viewModel.serverImageSize!!.width.toFloat()
        val cropped = try {
            cropFace(original, faceData.bbox, scaleFactor)
        } finally {
            // Recycling in finally frees the original bitmap's memory even if cropping throws.
            original.recycle()
        }
        val result = try {
            viewModel.refaceApp().faceStorage.add(faceData.id, viewModel.imageUrl!!, cropped)
        } finally {
            // The crop is recycled after storage, whether or not add succeeds, since nothing below
            // uses it.
            cropped.recycle()
        }
        val faceItem = FaceItem(
            faceData.id,
            faceData.face_versions,
            faceData.parrent_id,
            result.preview.toString(),
            result.image.toString(),
            System.currentTimeMillis(),
            System.currentTimeMillis(),
            isSelfie
        )
        // toSingleDefault emits faceItem only after the database save completes.
        return viewModel.refaceApp().db.faceDao().save(faceItem).toSingleDefault(faceItem)
    }
}

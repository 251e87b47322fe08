/*
 * Turns an upload response into a saved face. It crops the first listed face out of the scaled
 * bitmap and stores the crop alongside the temp file. It returns a Single that emits the Face once
 * the database save completes.
 */
package video.reface.apA.newimage

import android.graphics.Bitmap
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import video.reface.apA.cropFace
import video.reface.apA.refaceApp
import video.reface.apA.reface.ImageInfo

class FaceSaver(
    private val mapper: FaceBitmapMapper,
    private val bitmap: Bitmap
) : Function<ImageInfo, SingleSource<out video.reface.apA.data.Face>> {

    override fun apply(info: ImageInfo): SingleSource<out video.reface.apA.data.Face> {

        // With no faces in the map, first() throws, and the chain ends in FaceErrorHandler.
        val refaceFace = info.faces.values.first()
        // Maps response coordinates to bitmap pixels: for example, a 1500 px bitmap and a reported
        // width of 750 give 2.0.
        val scale = bitmap.width / info.width.toFloat()

        val cropped = try {
            cropFace(bitmap, refaceFace.bbox, scale)
        } finally {
            bitmap.recycle()
        }

        val storeResult = mapper.model.refaceApp().faceStorage.add(
            refaceFace.id, mapper.tmp.absolutePath, cropped
        )

        cropped.recycle()

        val face = video.reface.apA.data.Face(
            refaceFace.id,
            refaceFace.face_versions,
            refaceFace.parrent_id,
            storeResult.preview.toString(),
            storeResult.image.toString(),
            System.currentTimeMillis(),
            System.currentTimeMillis(),
            info.is_selfie
        )

        return mapper.model.refaceApp().db.faceDao().save(face).toSingleDefault(face)
    }

}

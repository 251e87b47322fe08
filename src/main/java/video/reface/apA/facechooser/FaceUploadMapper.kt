/*
 * Brings one stored face to the "v2" face version. Faces that already list "v2" pass through
 * unchanged. Faces with no original image are deleted and reported as FacesRemovedException. The
 * rest are uploaded again from their original image file, and the upload result is zipped with the
 * decoded bitmap to crop a new preview, store the images and build a replacement Face. That face
 * is saved and takes over the selection if the old face held it, and only then is the old face
 * deleted through FaceVersionUpdater.
 */
package video.reface.apA.facechooser

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable
import video.reface.apA.cropFace
import video.reface.apA.data.Face
import video.reface.apA.fromPath
import video.reface.apA.reface.ImageInfo

class FaceUploadMapper(private val updater: FaceVersionUpdater) : Function<Face, Single<Face>> {

    override fun apply(face: Face): Single<Face> {

        if (face.versions.contains("v2")) {
            return Single.just(face)
        } else {
            // Faces without an original image cannot be re-uploaded and are removed
            if (face.originalImageUrl.isEmpty()) {
                return updater.deleteFace(face).andThen(
                    Single.error<Face>(
                        FaceVersionUpdater.FacesRemovedException()
                    )
                )
            }

            // Read when apply is called, before any deletion can move the selection.
            val selected = updater.prefs.selectedFaceId == face.id
            val file = fromPath(face.originalImageUrl)
            val addImage = updater.reface.addImage(file, face.isSelfie)
            // Decoding runs only when subscribed, on the io scheduler chosen for the zip.
            val decode = Single.fromCallable(Callable { BitmapFactory.decodeFile(file.absolutePath) })
            return Single.zip(
                addImage, decode,
                BiFunction<ImageInfo, Bitmap, Face> { info, bitmap ->
                    val detected = info.faces.values.first()
                    // Converts bbox coordinates from the uploaded image's width to the decoded
                    // bitmap's width, e.g. bitmap width 1024 and info.width 512 give scale 2.0.
                    val scale = bitmap.width.toFloat() / info.width
                    val preview = try {
                        cropFace(bitmap,
                            detected.bbox,
                            scale
                        )
                    } finally {
                        // The full bitmap is freed whether or not cropping succeeds.
                        bitmap.recycle()
                    }
                    val add = try {
                        updater.faceStorage.add(
                            detected.id,
                            face.originalImageUrl,
                            preview
                        )
                    } finally {
                        // The preview is freed after storage returns or throws, so it is not used
                        // past this point.
                        preview.recycle()
                    }
                    // The new face is saved before the old one is deleted (and selected), so a failed
                    // save leaves the old face in place and selected.
                    Face(
                        detected.id, detected.face_versions, detected.parrent_id,
                        add.preview.toString(), add.image.toString(), System.currentTimeMillis(),
                        face.lastUsedTime, info.is_selfie
                    )
                }).subscribeOn(Schedulers.io())
                .flatMap { updated ->
                    updater.dao.save(updated)
                        .doOnComplete { if (selected) updater.prefs.selectedFaceId = updated.id }
                        // Deferred, so deleteFace reads the selection after it moved to the new face.
                        .andThen(Completable.defer { updater.deleteFace(face) })
                        .toSingleDefault(updated)
                }
        }
    }
}

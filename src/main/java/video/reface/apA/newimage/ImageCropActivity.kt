/*
 * Lets the user crop an image given by URI and turns the crop into a face through
 * ImageGalleryViewModel. The confirm button starts an async crop; its completion listener passes
 * the bitmap to createFace, and the face LiveData drives the screen. Loading hides the controls,
 * success returns the face id and finishes, and failure restores the controls, shows a dialog and
 * logs analytics. cropMoved records whether the overlay was ever dragged and goes into both the
 * result and the events.
 */
package video.reface.apA.newimage

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.theartofdev.edmodo.cropper.CropImageView
import java.util.concurrent.TimeoutException
import unnamed.ImageCropFinishAction
import video.reface.apA.BaseActivity
import video.reface.apA.R
import video.reface.apA.dialogOk
import video.reface.apA.logEvent
import video.reface.apA.refaceApp
import video.reface.apA.reface.NoFaceException
import video.reface.apA.reface.Reface500Exception
import video.reface.apA.reface.TooManyFacesException
import video.reface.apA.showFaceErrors
import video.reface.apA.toYesNo
import video.reface.apA.util.LiveResult

class ImageCropActivity : BaseActivity() {
    /**
     * Set by the overlay-moved listener and never reset, so one drag marks the whole session as
     * cropped.
     */
    private var cropMoved = false

    /**
     * The !! throws if the extra is missing, on first access in onCreate.
     */
    private val imageUri: Uri by lazy {
        intent.getParcelableExtra("image_uri")!!
    }

    /**
     * May be null, in which case the error event name becomes "null_error" through string
     * interpolation.
     */
    private val eventName: String? by lazy {
        intent.getStringExtra("event_name")
    }

    /**
     * Lazy, so a missing extra only throws when a failure is logged outside onboarding.
     */
    private val eventData: Map<String, Any> by lazy {
        @Suppress("UNCHECKED_CAST")
        (intent.getSerializableExtra("event_data")!! as Map<String, Any>)
    }

    /**
     * Kind 0 closes the screen; kind 1 starts the async crop, whose result reaches the
     * crop-complete listener set in onCreate; any other kind throws.
     */
    private class ImageCropButtonListener(private val kind: Int, val target: ImageCropActivity): View.OnClickListener {
        override fun onClick(v: View?) {
            when(kind) {
                0 -> target.finish()
                1 -> target.run { findViewById<CropImageView>(R.id.cropImageView).getCroppedImageAsync() }
                else -> throw NullPointerException()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop)
        findViewById<ProgressBar>(R.id.progressSpinner).isVisible = false
        findViewById<CropImageView>(R.id.cropImageView).isVisible = true
        // The provider scopes the model to this activity, so the face LiveData outlives
        // configuration changes.
        val model = ViewModelProvider(this)[ImageGalleryViewModel::class.java]
        findViewById<CropImageView>(R.id.cropImageView).setImageUriAsync(imageUri)
        findViewById<CropImageView>(R.id.cropImageView).setOnCropImageCompleteListener { _, result ->
            model.createFace(result.bitmap)
        }
        findViewById<CropImageView>(R.id.cropImageView).setOnSetCropOverlayMovedListener {
            cropMoved = true
        }
        model.face.observe(this, Observer { face ->
            when (face) {
                is LiveResult.Loading -> {
                    findViewById<CropImageView>(R.id.cropImageView).isVisible = false
                    findViewById<MaterialButton>(R.id.buttonConfirm).isVisible = false
                    findViewById<MaterialButton>(R.id.buttonCancel).isVisible = false
                    findViewById<ProgressBar>(R.id.progressSpinner).isVisible = true
                }
                is LiveResult.Success -> {
                    if (refaceApp().prefs.shouldShowOnboarding) {
                        analyticsDelegate.defaults.logEvent("onboarding_photo_made",
                            Pair("source", "gallery"),
                            Pair("face_detection", "success"),
                            Pair("photo_cropped", cropMoved.toYesNo())
                        )
                    }
                    // Result code 1 equals Activity.RESULT_FIRST_USER; the caller gets the new
                    // face id and whether the crop was moved.
                    setResult(
                        1,
                        Intent()
                            .putExtra("faceId", face.value.id)
                            .putExtra("faceCropped", cropMoved)
                    )
                    finish()
                }
                is LiveResult.Failure -> {
                    findViewById<ProgressBar>(R.id.progressSpinner).isVisible = false
                    findViewById<CropImageView>(R.id.cropImageView).isVisible = true
                    findViewById<MaterialButton>(R.id.buttonConfirm).isVisible = true
                    findViewById<MaterialButton>(R.id.buttonCancel).isVisible = true
                    val e = face.exception
                    // Timeouts and server 500 errors show the busy dialog; all other errors go to
                    // showFaceErrors, with a specific message only for too many faces.
                    if (e !is TimeoutException && e !is Reface500Exception) {
                        val message = if (e is TooManyFacesException) {
                            R.string.gallery_many_faces_dialog_description
                        } else {
                            R.string.gallery_try_another_dialog_message
                        }
                        showFaceErrors(e, message, {}, ImageCropFinishAction(0, this))
                    } else {
                        dialogOk(
                            R.string.dialog_oops_servers_busy_title,
                            R.string.dialog_try_again_later_a_bit_message,
                            ImageCropFinishAction(1, this))
                    }
                    // Maps the exception to the analytics reason; any type other than the two face
                    // exceptions becomes "other_error".
                    val errorReason = when (e) {
                        is NoFaceException -> "no_face_detected"
                        is TooManyFacesException -> "more_than_one_face"
                        else -> "other_error"
                    }
                    if (refaceApp().prefs.shouldShowOnboarding) {
                        analyticsDelegate.defaults.logEvent("onboarding_photo_made",
                            Pair("source", "gallery"),
                            Pair("face_detection", errorReason),
                            Pair("photo_cropped", cropMoved.toYesNo())
                        )
                    } else {
                        // Example: eventName "new_face" logs "new_face_error" with eventData plus
                        // error_reason, photo_cropped and new_face_source; a Pair added to a Map
                        // replaces any existing key with the same name.
                        analyticsDelegate.defaults.logEvent("${eventName}_error",
                            eventData + Pair("error_reason", errorReason) + Pair("photo_cropped", cropMoved.toYesNo()) + Pair("new_face_source", "gallery")
                        )
                    }
                }
            }
        })
        findViewById<MaterialButton>(R.id.buttonCancel).setOnClickListener(ImageCropButtonListener(0,this))
        findViewById<MaterialButton>(R.id.buttonConfirm).setOnClickListener(ImageCropButtonListener(1, this))
    }
}

/*
 * Shows a live legacy Camera preview inside a TextureView that sizes itself from its parent and
 * center-crops the camera image to fill it. The view registers itself as its own surface listener
 * at construction; onMeasure picks the preview size, applies it to the camera, publishes it once
 * through previewSize and sets the crop matrix. The surface callbacks then set orientation, attach
 * the texture and start or restart the preview. The camera must be non-null when the view is
 * built, because its supported sizes are read then.
 */
package video.reface.apA.newimage

import android.app.Activity
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.view.View
import io.reactivex.Maybe
import io.reactivex.subjects.MaybeSubject
import java.io.IOException
import kotlin.math.max
import video.reface.apA.breadcrumb
import video.reface.apA.getNearestPictureSize
import video.reface.apA.sentryError

class CameraPreview(
    private val activity: Activity,
    private val cameraId: Int,
    var camera: Camera?
) : TextureView(activity), TextureView.SurfaceTextureListener {

    /**
     * Read once at construction; the !! throws if no camera is passed, and a null or empty list
     * later makes previewSize complete without a value.
     */
    private val supportedPreviewSizes = camera!!.parameters?.supportedPreviewSizes?.map {
        Size(it.width, it.height)
    }
    /**
     * A MaybeSubject accepts only its first terminal event, so repeated measures or a later
     * surface destruction cannot emit a second size.
     */
    private val previewSizeSubject = MaybeSubject.create<Size>()
    val previewSize: Maybe<Size> = previewSizeSubject

    init {
        surfaceTextureListener = this
    }

    /**
     * Combines display rotation with sensor mounting. Example: a back camera at 90 with the
     * display at 90 gives (90 - 90 + 360) % 360 = 0. A front camera at 270 with the display at 0
     * gives (360 - 270) % 360 = 90.
     */
    fun cameraPreviewOrientation(activity: Activity, cameraId: Int): Int {
        val rotation = activity.windowManager.defaultDisplay.rotation
        val degrees = when (rotation) {
            Surface.ROTATION_0 -> 0
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }

        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        // front-facing previews are mirrored, so the rotation is compensated the other way
        val result =
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                (360 - (info.orientation + degrees) % 360) % 360
            } else {
                (info.orientation - degrees + 360) % 360
            }

        return result
    }

    /**
     * TextureView already stretches the frame to the view, so each axis is rescaled by
     * maxScale/scale around the center. Example: source 1080x1920 in a 1080x2160 view gives scaleX
     * 1 and scaleY 1.125, so x grows by 1.125 and about 67 px are cut from each side.
     */
    fun centerCropTransform(
        sourceWidth: Int,
        sourceHeight: Int,
        viewWidth: Int,
        viewHeight: Int
    ): Matrix {
        val scaleX = viewWidth.toFloat() / sourceWidth.toFloat()
        val scaleY = viewHeight.toFloat() / sourceHeight.toFloat()
        val maxScale = max(scaleX, scaleY)

        val matrix = Matrix()
        matrix.setScale(
            maxScale / scaleX,
            maxScale / scaleY,
            viewWidth / 2f,
            viewHeight / 2f
        )
        return matrix
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width: Int = View.resolveSize(suggestedMinimumWidth, widthMeasureSpec)
        val height: Int = View.resolveSize(suggestedMinimumHeight, heightMeasureSpec)

        setMeasuredDimension(width, height)

        breadcrumb(CameraPreview::class.java.simpleName, "view measured ${width}x$height")

        if (supportedPreviewSizes.isNullOrEmpty()) {
            previewSizeSubject.onComplete()
        } else {
            // The longer view side is always passed first, whatever the view orientation.
            val previewSize = if (width > height) {
                getNearestPictureSize(supportedPreviewSizes, width, height)
            } else {
                getNearestPictureSize(supportedPreviewSizes, height, width)
            }

            camera?.apply {
                breadcrumb(
                    javaClass.simpleName,
                    "setting camera preview size ${previewSize}"
                )
                // parameters returns a copy, so the change only reaches the camera when it is
                // assigned back.
                val params = parameters
                params.setPreviewSize(previewSize.width, previewSize.height)
                parameters = params
            }

            previewSizeSubject.onSuccess(previewSize)
        }

        // Uses the size the camera actually holds; in portrait the source dimensions are swapped
        // to match the rotated image.
        camera?.parameters?.previewSize?.let {
            if (width > height) {
                setTransform(centerCropTransform(
                    it.width,
                    it.height,
                    width,
                    height,
                ))
            } else {
                setTransform(centerCropTransform(
                    it.height,
                    it.width,
                    width,
                    height,
                ))
            }
        }
    }

    override fun onSurfaceTextureAvailable(
        surface: SurfaceTexture?,
        width: Int,
        height: Int
    ) {
        try {
            // Orientation and texture must be set before startPreview; only IOException is caught
            // here.
            camera?.setDisplayOrientation(cameraPreviewOrientation(activity, cameraId))
            camera?.setPreviewTexture(surface)
            camera?.startPreview()
        } catch (ioe: IOException) {
            sentryError(CameraPreview::class.java.simpleName, "Error setting camera preview", ioe)
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {
        if (surface == null) return

        try {
            // Stopping may fail if no preview is running, so that error is ignored before
            // restarting.
            camera?.stopPreview()
        } catch (e: Exception) {
        }

        try {
            camera?.setDisplayOrientation(cameraPreviewOrientation(activity, cameraId))
            camera?.setPreviewTexture(surface)
            camera?.startPreview()
        } catch (e: Exception) {
            sentryError(CameraPreview::class.java.simpleName, "Error starting camera preview", e)
        }
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // Completes previewSize for subscribers still waiting when no size was ever chosen;
        // returning true lets the view release the texture.
        previewSizeSubject.onComplete()
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {
    }
}

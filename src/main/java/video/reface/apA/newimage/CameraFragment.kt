/*
 * Shows a live camera preview and captures a still photo, handing the saved file to the host
 * through Listener. Each resume opens the camera on an io thread and attaches the preview on the
 * main thread. It then sets picture size and rotation on an io thread, and only then does
 * cameraReady let capture and switching act. Pausing releases the camera under the same lock the
 * opener uses, so a camera opened late is released rather than kept.
 */
package video.reface.apA.newimage

import android.content.Context
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import video.reface.apA.R
import video.reface.apA.compress
import video.reface.apA.breadcrumb
import video.reface.apA.decodeJpeg
import video.reface.apA.dialogCancelRetry
import video.reface.apA.disposedBy
import video.reface.apA.getNearestPictureSize
import video.reface.apA.sentryError
import unnamed.CameraFragmentAction
import java.io.File

class CameraFragment : Fragment() {
  /**
   * A position in cameraIds, not a hardware id; CameraButtonListener advances it and wraps it to
   * zero.
   */
  var currentCameraIndex = 0
  /**
   * Filled in onViewCreated, which runs before onResume, so getCameraId works by the time the
   * camera is opened.
   */
  lateinit var cameraIds: Array<Int>
  /**
   * Gates capture and camera switching; it is false while the camera opens, while it is configured
   * and while a picture is taken.
   */
  var cameraReady = false

  val subs = CompositeDisposable()

  fun getCameraId(): Int = cameraIds[currentCameraIndex]

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The host must implement Listener; any other host fails at attach time.
    if (context is Listener) {
      listener = context
    } else {
      throw ClassCastException("$context should implement ${Listener::class.java}")
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_camera, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onPause() {
    super.onPause()

    // Drops the pending open-and-configure chain before the camera is released.
    subs.clear()

    synchronized(this) {
      camera?.release()
      camera = null
    }
    preview?.camera = null
  }

  override fun onResume() {
    super.onResume()
    createCameraAndPreview()
  }

  fun createCameraAndPreview() {
    cameraReady = false
    Single.fromCallable<Boolean> {
        val cameraId = getCameraId()
        val opened = try {
          Camera.open(cameraId)
        } catch (e: Exception) {
          null
        }
        synchronized(this) {
          // A pause during the open has released the camera already, so this one is freed too.
          if (isResumed) camera = opened else opened?.release()
        }
        // True only if a camera is now held, so false when the open threw or the fragment paused
        // meanwhile.
        return@fromCallable (camera != null)
      }
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .flatMapMaybe { ok ->
        if (ok) {
          // The frame's old views are cleared before the new preview is added, so only one preview
          // stays after a camera switch.
          preview = camera?.let { CameraPreview(activity!!, getCameraId(), it) }
          preview?.let { preview ->
            requireView().findViewById<FrameLayout>(R.id.cameraPreview).removeAllViews()
            requireView().findViewById<FrameLayout>(R.id.cameraPreview).addView(preview)

            // use a default size when the preview reports none
            return@flatMapMaybe preview
              .previewSize
              .defaultIfEmpty(Size(1280, 720))
              .observeOn(Schedulers.io())
              .doOnSuccess { size ->
                val params = camera!!.parameters
                // Picks, from the sizes the camera supports, the one nearest the preview's
                // dimensions.
                val wanted = getNearestPictureSize(
                  params.supportedPictureSizes.map { Size(it.width, it.height) },
                  size.width, size.height)
                breadcrumb(TAG, "setting camera picture size $wanted")

                val windowManager = activity!!.windowManager
                val rotation = windowManager.defaultDisplay.rotation
                val degrees = when (rotation) {
                  Surface.ROTATION_0 -> 0
                  Surface.ROTATION_90 -> 90
                  Surface.ROTATION_180 -> 180
                  Surface.ROTATION_270 -> 270
                  else -> 0
                }

                val cameraInfo = Camera.CameraInfo()
                Camera.getCameraInfo(getCameraId(), cameraInfo)

                val result: Int
                // Front cameras add the display rotation to the sensor orientation, and back
                // cameras subtract it, with +360 keeping the result non-negative. Example: front
                // 270 with display 90 gives (270+90)%360 = 0, and back 90 with display 90 gives
                // (90-90+360)%360 = 0.
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                  result = (cameraInfo.orientation + degrees) % 360
                } else {
                  // back-facing
                  result = (cameraInfo.orientation - degrees + 360) % 360
                }
                params.setRotation(result)
                params.setPictureSize(wanted.width, wanted.height)
                // Once this step ends, successfully or not, doOnEvent sets cameraReady; errors are
                // logged and turned into an empty result.
                camera!!.parameters = params
              }
              .doOnError { t ->
                sentryError(javaClass.simpleName, "cannot set camera picture size", t)
              }
              .doOnEvent { _, _ -> cameraReady = true }
              .onErrorResumeNext(Maybe.empty<Size>())
          }
        } else {
          // Reached when no camera could be opened or the fragment paused during the open; a
          // cancel-or-retry dialog is shown.
          sentryError(TAG, "camera is not available")

          dialogCancelRetry(
            R.string.camera_cant_open_dialog_title,
            R.string.camera_cant_open_dialog_message,
            CameraFragmentAction(
              0,
              this
            ),
            CameraFragmentAction(
              1,
              this
            )
          )
        }
        // Reached after the failure dialog, and also when a camera was held but no preview was
        // built.
        return@flatMapMaybe Maybe.empty<Size>()
      }
      .subscribe(Consumer { }, Consumer { t ->
        sentryError(javaClass.simpleName, "cannot create camera", t)
        // Any error escaping the chain, for example from building the preview, gets the same
        // dialog.
        dialogCancelRetry(
          R.string.camera_cant_open_dialog_title,
          R.string.camera_cant_open_dialog_message,
          CameraFragmentAction(
            0,
            this
          ),
          CameraFragmentAction(
            1,
            this
          )
        )
      }).disposedBy(subs)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // front-facing cameras come first
    cameraIds = (0 until Camera.getNumberOfCameras())
          .sortedBy { i ->
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(i, info)
            // sortedBy is stable, so cameras with the same facing keep their id order; for
            // example, back 0 and front 1 give [1, 0].
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) 0 else 1
          }
          .toTypedArray()

    // With fewer than two cameras the switch button is hidden, but its listener is still set.
    if (cameraIds.size < 2) requireView().findViewById<FloatingActionButton>(R.id.buttonCamera).visibility = View.GONE

    requireView().findViewById<FloatingActionButton>(R.id.buttonCamera).setOnClickListener(CameraButtonListener(0, this))
    requireView().findViewById<FloatingActionButton>(R.id.buttonCapture).setOnClickListener(CameraButtonListener(1, this))
    requireView().findViewById<FloatingActionButton>(R.id.buttonClose).setOnClickListener(CameraButtonListener(2, this))
  }

  /**
   * On success cameraReady stays false and the result goes to the listener; any failure restarts
   * the preview and enables capture again.
   */
  val pictureCallback = object : Camera.PictureCallback {
    override fun onPictureTaken(data: ByteArray?, camera: Camera?) {
      try {
        // A null buffer takes the same failure path as a decode or write error.
        if (data == null) throw RuntimeException("image data is null")

        val info = Camera.CameraInfo()
        Camera.getCameraInfo(getCameraId(), info)

        val isFrontCamera = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)

        val tmpFile = File(requireContext().externalCacheDir, "tmp.jpg")
        decodeJpeg(data, isFrontCamera).compress(tmpFile)

        // reload the image into Picasso's memory cache
        val src = Uri.fromFile(tmpFile)
        Picasso
          .get()
          .load(src)
          .memoryPolicy(MemoryPolicy.NO_CACHE)
          .fetch(null)

        listener?.cameraResult(Uri.fromFile(tmpFile), isFrontCamera)
      } catch (e: Exception) {
        sentryError(this@CameraFragment.javaClass.simpleName, "cannot save camera image", e)
        // Taking a picture stops the preview, so it is restarted before capture is allowed again.
        this@CameraFragment.camera?.startPreview()
        cameraReady = true
      }
    }
  }

  var listener: Listener? = null
  var preview: CameraPreview? = null
  /**
   * Assigned under the fragment's lock from the io thread and released under it in onPause.
   */
  var camera: Camera? = null

  interface Listener {
    fun cameraResult(uri: Uri, isFrontCamera: Boolean)
    fun cameraClose()
  }
}

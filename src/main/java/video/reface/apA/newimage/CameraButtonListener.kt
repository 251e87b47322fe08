/*
 * Routes clicks on the camera screen's buttons by type code: 1 takes a picture, 0 moves to the
 * next camera and wraps to the first, and 2 asks the listener to close. Capture and switch do
 * nothing until cameraReady is true.
 */
package video.reface.apA.newimage

import android.view.View
import video.reface.apA.breadcrumb

internal class CameraButtonListener(val type: Int, val target: CameraFragment) : View.OnClickListener {
  override fun onClick(v: View?) {
    when (type) {
      1 -> {
        breadcrumb(TAG, "capture clicked")
        if (target.cameraReady) {
          target.cameraReady = false
          target.camera?.takePicture(null, null, target.pictureCallback)
        }
      }
      0 -> {
        breadcrumb(TAG, "change cam clicked")
        if (target.cameraReady) {
          target.camera?.release()
          target.camera = null
          target.preview?.camera = null
          target.currentCameraIndex += 1
          if (target.currentCameraIndex >= target.cameraIds.size) target.currentCameraIndex = 0
          target.createCameraAndPreview()
        }
      }
      2 -> {
        target.listener?.cameraClose()
      }
    }
  }
}

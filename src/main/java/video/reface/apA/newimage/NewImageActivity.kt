/*
 * Hosts the new-face flow in one fragment container: a camera screen, then a review screen for the
 * captured photo, then either a result for the caller or a jump to HomeActivity. onStart shows the
 * camera only once camera permission is granted, asking for it and logging the answer to analytics
 * when needed. A refusal leads to a dialog that can't be cancelled. Screens change only through
 * switchUI, and permission subscriptions live in subs, which is cleared on each stop.
 */
package video.reface.apA.newimage

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.bubalex88.dialog.dlg
import com.facebook.drawee.backends.pipeline.Fresco
import com.squareup.picasso.Picasso
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.CompositeDisposable
import unnamed.PermissionDialogListener
import video.reface.apA.BaseActivity
import video.reface.apA.R
import video.reface.apA.breadcrumb
import video.reface.apA.data.Face
import video.reface.apA.disposedBy
import video.reface.apA.home.HomeActivity
import video.reface.apA.logEvent
import video.reface.apA.refaceApp
import video.reface.apA.sentryError
import video.reface.apA.toGranted

class NewImageActivity : BaseActivity(), CameraFragment.Listener, ImageFragment.Listener {

    val subs = CompositeDisposable()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_image)
        dlg.Show(this)
        // Drop all decoded bitmaps held in Fresco's memory cache
        Fresco.getImagePipeline().bitmapMemoryCache.removeAll { true }
        // This is only a hint to the runtime, asking it to reclaim the bitmaps just evicted.
        System.gc()
    }

    public override fun onStart() {
        super.onStart()

        val rxPermissions = RxPermissions(this)

        // Runs on every start, so a grant made in system settings while the app was away is seen
        // on return.
        if (rxPermissions.isGranted(Manifest.permission.CAMERA)) {
            // A screen already shown (the camera, or the photo under review) stays.
            if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) switchUI(CameraFragment())
        } else {
            analyticsDelegate.defaults.logEvent("camera_permission_popup_shown")
            // The request emits one granted flag for the single permission; both analytics calls
            // record it before the screen changes.
            rxPermissions.request(Manifest.permission.CAMERA)
                .subscribe({ granted ->
                    analyticsDelegate.defaults.setUserProperty("camera_permission", granted.toGranted())
                    analyticsDelegate.defaults.logEvent(
                        "camera_permission_popup_tapped",
                        "answer" to granted.toGranted()
                    )

                    if (granted) {
                        switchUI(CameraFragment())
                    } else {
                        breadcrumb(this::class.java.simpleName, "camera permission denied")

                        // With cancelling disabled, the user must pick settings or cancel, each
                        // handled by PermissionDialogListener with its own code.
                        AlertDialog.Builder(this)
                            .setTitle(R.string.camera_permission_dialog_title)
                            .setMessage(R.string.camera_permission_dialog_message)
                            .setPositiveButton(
                                R.string.dialog_settings,
                                PermissionDialogListener(
                                    0,
                                    this
                                )
                            )
                            .setNegativeButton(
                                R.string.dialog_cancel,
                                PermissionDialogListener(
                                    1,
                                    this
                                )
                            )
                            .setCancelable(false)
                            .create()
                            .show()
                    }
                }, { error ->
                    sentryError(this::class.java.simpleName, "error asking for camera permission", error)
                }).disposedBy(subs)
        }
    }

    fun switchUI(fragment: Fragment) {
        // Replace drops whatever screen was shown; commit is asynchronous, so the fragment appears
        // after this call returns.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
    }

    public override fun onStop() {
        super.onStop()
        // Uses clear rather than dispose so subs stays usable, since onStart adds to it again
        // after each restart.
        subs.clear()
    }

    override fun skip() {
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    override fun backendDenied() {
        finish()
    }

    override fun cameraClose() {
        finish()
    }

    /**
     * The review screen gets the photo, the selfie flag, and the event name and data this activity
     * was started with; a missing or non-map event_data becomes null.
     */
    override fun cameraResult(image: Uri, isSelfie: Boolean) {
        val imageFragment = ImageFragment()
        val args = arrayOf(
            "image" to image,
            "event_data" to intent.getSerializableExtra("event_data") as? Map<String, Any?>?,
            "event_name" to intent.getStringExtra("event_name"),
            "isSelfie" to isSelfie
        )
        imageFragment.arguments = bundleOf(*args)
        switchUI(imageFragment)
    }

    override fun firstSelfieTaken() {
    }

    override fun retake() {
        switchUI(CameraFragment())
    }

    override fun confirmImage(face: Face) {
        // Prefetches the face image into Picasso's cache, with no callback.
        Picasso.get().load(face.imageUrl).fetch(null)

        // When started for a result, returns code 1 with the face id to the caller; otherwise the
        // face becomes the selected one and home opens.
        if (callingActivity != null) {
            setResult(1, Intent().putExtra("faceId", face.id))
            finish()
        } else {
            refaceApp().prefs.selectedFaceId = face.id
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }
    }
}

/*
 * Shows the device's images in a three-column grid once storage read permission is held, and turns
 * a tapped image into a face whose id it hands back to the caller. The grid adapter passes the
 * tapped image URI to the view model's createFace, and the view model's face LiveData then drives
 * the screen. While loading, a spinner and an overlay cover the grid. On success the activity
 * finishes with the face id; on failure it shows an error dialog. The image cursor is observed
 * only after permission is granted, either at once, after the request, or on a later start. The
 * permission request's subscription lives in subs until onDestroy.
 */
package video.reface.apA.newimage

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.bubalex88.dialog.dlg
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeoutException
import kotlinx.android.synthetic.main.activity_gallery.*
import unnamed.CursorObserverFinishAction
import unnamed.GalleryPermissionDialogListener
import video.reface.apA.BaseActivity
import video.reface.apA.R
import video.reface.apA.breadcrumb
import video.reface.apA.dialogCancelRetry
import video.reface.apA.dialogOk
import video.reface.apA.disposedBy
import video.reface.apA.dpToPx
import video.reface.apA.logEvent
import video.reface.apA.refaceApp
import video.reface.apA.sentryError
import video.reface.apA.showFaceErrors
import video.reface.apA.toGranted
import video.reface.apA.data.Face
import video.reface.apA.reface.Reface500Exception
import video.reface.apA.util.LiveResult

class ImageGalleryActivity : BaseActivity() {

    /**
     * Holds the permission request subscription so onDestroy can dispose of it if the request is
     * still pending.
     */
    private val subs = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)

        dlg.Show(this)

        // The spinner and the vail stay hidden until face creation reports Loading.
        progressSpinner.visibility = View.GONE
        vail.visibility = View.GONE

        buttonClose.setOnClickListener { finish() }

        val model = ViewModelProvider(this).get(ImageGalleryViewModel::class.java)

        val adapter = ImageGalleryAdapter(object : ImageGalleryViewHolder.Listener {
            override fun onImageClick(uri: Uri) {
                model.createFace(uri)
            }
        })
        recycler.adapter = adapter
        // The span count of 3 matches the column count given to the spacing decoration below, with
        // a 2dp gap.
        recycler.layoutManager = GridLayoutManager(this, 3)
        recycler.addItemDecoration(SpacingItemDecoration(3, dpToPx(this, 2)))

        val cursorObserver = object : Observer<LiveResult<Cursor>> {
            override fun onChanged(result: LiveResult<Cursor>) {
                when (result) {
                    is LiveResult.Success -> {
                        adapter.cursor = result.value
                        // The _ID column index is looked up once per cursor so rows can read ids
                        // directly; it falls back to -1 when the success value is null.
                        adapter.idIdx = result.value?.getColumnIndex(MediaStore.Images.Media._ID) ?: -1
                        // The whole cursor is replaced, so every row is rebound rather than
                        // diffed.
                        adapter.notifyDataSetChanged()
                    }
                    is LiveResult.Failure -> {
                        // Cancel closes the gallery; retry closes it and opens it again with the same
                        // intent, so the query runs anew.
                        dialogCancelRetry(
                            R.string.dialog_oops,
                            R.string.dialog_smth_went_wrong,
                            CursorObserverFinishAction(0, this@ImageGalleryActivity),
                            CursorObserverFinishAction(1, this@ImageGalleryActivity)
                        )
                    }
                    is LiveResult.Loading -> {
                        //Ignore
                    }
                }
            }
        }

        // Observing imagesCursor ties query results to this activity's lifecycle, and nothing
        // triggers it before permission is held.
        val doOnGranted: () -> Unit = {
            model.imagesCursor.observe(this, cursorObserver)
        }

        val rxPermissions = RxPermissions(this)
        if (rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            doOnGranted()
        } else {
            // Back from the settings page, a permission granted there fills the gallery.
            lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_START && rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) doOnGranted()
            })
            // Logged before the request so the shown event is counted even if the answer never
            // arrives.
            analyticsDelegate.defaults.logEvent("gallery_permission_popup_shown")
            rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(

                    {
                        // The user property and the tapped event both record the same boolean
                        // answer from the request stream.
                        refaceApp().analyticsDelegate.defaults.setUserProperty(
                            "gallery_permission",
                            it.toGranted()
                        )

                        analyticsDelegate.defaults.logEvent(
                            "gallery_permission_popup_tapped",
                            "answer" to it.toGranted()
                        )

                        if (it) {
                            doOnGranted()
                        } else {
                            breadcrumb(
                                javaClass.simpleName,
                                "storage read permission denied"
                            )
                            // Being non-cancelable, the dialog leaves the two buttons as the only
                            // way to dismiss it.
                            AlertDialog.Builder(this)
                                .setTitle(R.string.gallery_permission_dialog_title)
                                .setMessage(R.string.gallery_permission_dialog_message)
                                // Settings opens this app's details page in system settings, where
                                // the storage permission can be granted by hand.
                                .setPositiveButton(R.string.dialog_settings, GalleryPermissionDialogListener(0, this))
                                .setNegativeButton(R.string.dialog_cancel, GalleryPermissionDialogListener(1, this))
                                .setCancelable(false)
                                .create()
                                .show()
                        }

                    },
                    {
                        // A failing permission stream is only reported; no dialog appears and the
                        // grid stays empty.
                        sentryError(
                            javaClass.simpleName,
                            "error asking for storage read permission",
                            it
                        )
                    }

                ).disposedBy(subs)
        }


        // The face observer is registered whatever the permission state, since clicks can only
        // come from rows that exist after the cursor loads.
        model.face.observe(this, { res ->

            when (res) {

                is LiveResult.Loading -> {

                    // Both views are shown together so the overlay sits over the grid while the
                    // face is being created.
                    progressSpinner.visibility = View.VISIBLE
                    vail.visibility = View.VISIBLE
                }

                is LiveResult.Success -> {

                    // The result code is RESULT_FIRST_USER, not RESULT_OK, so callers must match
                    // that code before reading the faceId extra. The spinner is not hidden here
                    // because the activity finishes.
                    setResult(Activity.RESULT_FIRST_USER, Intent().apply { putExtra("faceId", res.value.id) })
                    finish()
                }
                is LiveResult.Failure -> {

                    // Hiding the spinner and overlay again makes the grid usable if the error path
                    // keeps the activity open.
                    progressSpinner.visibility = View.GONE
                    vail.visibility = View.GONE

                    val ex = res.exception

                    // Timeouts and server 500 errors get a servers-busy dialog whose button closes
                    // the gallery.
                    if ((ex is TimeoutException) || (ex is Reface500Exception)) {
                        dialogOk(
                            R.string.dialog_oops_servers_busy_title,
                            R.string.dialog_try_again_later_a_bit_message, {
                                finish()
                            }
                        )
                    } else {
                        // Other errors go through showFaceErrors. Its first callback does nothing,
                        // leaving the grid open to pick another image, and its second finishes the
                        // activity.
                        showFaceErrors(
                            ex,
                            R.string.gallery_try_another_dialog_message,
                            {
                            }, {
                                finish()
                            }
                        )
                    }
                }
            }
        }

        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a still-pending permission request from calling back into a destroyed
        // activity.
        subs.dispose()
    }
}

package video.reface.apA.facechooser

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.util.concurrent.TimeUnit
import video.reface.apA.R
import video.reface.apA.breadcrumb
import video.reface.apA.clearNulls
import video.reface.apA.refaceApp
import video.reface.apA.toYesNo
import video.reface.apA.newimage.ImageCropActivity
import video.reface.apA.newimage.ImageGalleryActivity
import video.reface.apA.newimage.NewImageActivity
import video.reface.apA.util.HasCallbackRegistry

class FaceChooserDialog : BottomSheetDialogFragment(), FaceChooserFragment.Listener {

    companion object {
        val TAG = FaceChooserDialog::class.java.simpleName
    }

    private var listener: FaceChooserFragment.Listener? = null
    /**
     * True when there are no arguments or the key is missing.
     */
    private val showFaces: Boolean by lazy { arguments?.getBoolean("show_faces", true) ?: true }
    val eventName: String by lazy { requireArguments().getString("event_name") ?: "facechange" }
    /**
     * Throws when there are no arguments or no event_data entry.
     */
    val eventData by lazy { requireArguments().getSerializable("event_data") as Map<String, Any> }

    private var dismissSub: Disposable? = null

    fun dismissDelayed() {
        dismissSub?.dispose()
        // Dismissal allows state loss, and any error is dropped.
        dismissSub = Single.timer(100L, TimeUnit.MILLISECONDS, Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ dismissAllowingStateLoss() }) {
                // errors are ignored
            }
    }

    private class ActionClickListener(private val type: Int, private val dialog: FaceChooserDialog) : View.OnClickListener {
        companion object {
            private const val BUTTON_CLOSE = 0
            private const val BUTTON_CAMERA = 1
            private const val BUTTON_GALLERY = 2
        }
        override fun onClick(view: View?) {
            // Types match the 0, 1 and 2 passed in onViewCreated; any other value throws.
            when (type) {

                BUTTON_CLOSE -> {
                    dialog.dismissAllowingStateLoss()
                }

                BUTTON_CAMERA -> {
                    val intent = Intent(dialog.activity, NewImageActivity::class.java).apply {
                        putExtra("event_data", dialog.eventData as Serializable)
                        putExtra("event_name", dialog.eventName)
                    }
                    dialog.startActivityForResult(intent, 1)
                }

                BUTTON_GALLERY -> {
                    val intent = Intent().apply {
                        action = Intent.ACTION_GET_CONTENT
                        type = "image/*"
                    }
                    // With no picker on the device, the app's own gallery picks the image and
                    // makes the face; it answers as the crop after a pick does (request 3).
                    if (intent.resolveActivity(dialog.requireContext().packageManager) == null) {
                        dialog.startActivityForResult(Intent(dialog.activity, ImageGalleryActivity::class.java), 3)
                        return
                    }
                    dialog.startActivityForResult(intent, 2)
                }

                else -> throw NullPointerException()
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Checks result code 1, not Activity.RESULT_OK (-1); request 1 is the camera screen, 3 the
        // crop after a gallery pick.
        if (resultCode == 1 && (requestCode == 1 || requestCode == 3)) {
            dismissDelayed()

            // Such a result must carry a faceId extra; a null intent or missing id throws here.
            val faceId = data!!.getStringExtra("faceId")!!
            // Request 3 only follows a gallery pick, so it is reported as gallery.
            val source = if (requestCode == 1) "camera" else "gallery"
            // Null when the result has no faceCropped extra, rather than defaulting to false.
            val photoWasCropped = if (data.hasExtra("faceCropped")) data.getBooleanExtra("faceCropped", false).toYesNo() else null

            refaceApp().analyticsDelegate.defaults.logEvent("${eventName}_success", (eventData + ("new_face_source" to source) + ("photo_cropped" to photoWasCropped)).clearNulls())

            // With faces hidden, the new face is neither stored as selected nor passed to the
            // listener.
            if (showFaces) {
                refaceApp().prefs.selectedFaceId = faceId
                listener?.onFaceChosen(faceId)
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // A pick without a URI returns here, and the dialog stays open.
            val imageUri = data?.data ?: return
            val intent = Intent(activity, ImageCropActivity::class.java).apply {
                putExtra("image_uri", imageUri)
                putExtra("event_data", eventData as Serializable)
                putExtra("event_name", eventName)
            }
            startActivityForResult(intent, 3)
        } else {
            // Any other result, including a cancelled pick or crop, still closes the dialog.
            dismissDelayed()
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Null when the host does not implement the listener; notifications are then skipped.
        listener = context as? FaceChooserFragment.Listener
    }

    override fun onAttachFragment(fragment: Fragment) {
        if (fragment is FaceChooserFragment) {
            // A missing count reads as 0, so showOriginal needs at least two persons.
            fragment.showOriginal = (arguments?.getInt("persons_count") ?: 0) > 1
            fragment.targetVersion = arguments?.getString("target_version") ?: ""
        }
        super.onAttachFragment(fragment)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        breadcrumb(javaClass.simpleName, "onCreateView")
        return inflater.inflate(R.layout.fragment_face_chooser_dialog, container, false)
    }

    override fun onDestroy() {
        breadcrumb(javaClass.simpleName, "onDestroy")
        dismissSub?.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        refaceApp().analyticsDelegate.defaults.logEvent("${eventName}_tap", eventData)

        requireView().findViewById<FloatingActionButton>(R.id.buttonClose).setOnClickListener(ActionClickListener(0, this))
        requireView().findViewById<View>(R.id.buttonCamera).setOnClickListener(ActionClickListener(1, this))
        requireView().findViewById<View>(R.id.buttonGallery).setOnClickListener(ActionClickListener(2, this))

        if (showFaces) {
            val highlightFaceId = arguments?.getString("highlight_face_id")
            val fragment = FaceChooserFragment().apply {
                arguments = bundleOf(
                    "highlight_face_id" to highlightFaceId,
                    "event_data" to eventData
                )
            }
            childFragmentManager.beginTransaction().replace(R.id.faceChooserContainer, fragment, null).commit()
        } else {
            requireView().findViewById<FrameLayout>(R.id.faceChooserContainer).visibility = View.GONE
            requireView().findViewById<View>(R.id.separator).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.title).text = getString(R.string.profile_add_face)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // super.onDismiss does nothing once the view is destroyed; the callback is claimed either
        // way.
        super.onDismiss(dialog)

        val callbackId = arguments?.getString("callback_id") ?: return
        (activity as? HasCallbackRegistry)?.callbackRegistry?.claim<Any>(callbackId)
    }

    override fun onFaceChosen(faceId: String) {
        dismissDelayed()
        refaceApp().prefs.selectedFaceId = faceId
        listener?.onFaceChosen(faceId)

        val callbackId = arguments?.getString("callback_id") ?: return
        // Null when the activity has no registry or nothing is claimed; an entry that is not a
        // Listener fails the cast.
        val callback = (activity as? HasCallbackRegistry)?.callbackRegistry?.claim<Any>(callbackId) as FaceChooserFragment.Listener?
        callback?.onFaceChosen(faceId)
    }
}

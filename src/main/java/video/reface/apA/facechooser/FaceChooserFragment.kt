/*
 * Shows a row of face thumbnails from the faces LiveData of FaceChooserViewModel inside the
 * facesContainer layout, and updates the row step by step as the list changes. On each emission it
 * removes views whose tag no longer matches a face id, inflates and inserts views for newly seen
 * faces, and then redraws the highlight ring. Tapping a face logs an analytics event, passes the
 * face id to the Listener resolved in onAttach and updates that face's last used time.
 * Long-pressing a face in the full-size layout, other than Original, asks for confirmation and
 * then deletes it through EditFacesViewModel. The flags small, selectable, showOriginal and
 * targetVersion are read when the view is inflated and on each emission, so they need to be set
 * before the view is created.
 */
package video.reface.apA.facechooser

import android.content.Context
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.net.toUri
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.transition.TransitionManager
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import video.reface.apA.R
import video.reface.apA.breadcrumb
import video.reface.apA.dialogCancelOk
import video.reface.apA.getUri
import video.reface.apA.profile.EditFacesViewModel
import video.reface.apA.refaceApp

class FaceChooserFragment : Fragment() {

    companion object {
        val TAG: String = FaceChooserFragment::class.java.simpleName
    }

    lateinit var model: FaceChooserViewModel
    lateinit var editFacesModel: EditFacesViewModel
    var listener: Listener? = null

    /**
     * Selects the compact layouts for both the container and each face, and turns off long-press
     * removal.
     */
    var small = false
    var selectable = true
    var showOriginal = true
    /**
     * While this holds its empty default, no face is dimmed; otherwise any face other than
     * Original whose versions lack this value is drawn at 0.3 alpha.
     */
    var targetVersion = ""

    interface Listener {
        fun onFaceChosen(id: String)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment takes priority over the host context; if the chosen object does not
        // implement Listener, listener stays null and a tap only logs and updates the last used
        // time.
        listener = if (parentFragment != null) parentFragment as? Listener
        else context as? Listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both view models are scoped to this fragment, so they outlive configuration changes but
        // are separate from any instances the host holds.
        model = ViewModelProvider(this)[FaceChooserViewModel::class.java]
        editFacesModel = ViewModelProvider(this)[EditFacesViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(
            if (small) R.layout.fragment_face_chooser_small else R.layout.fragment_face_chooser,
            container,
            false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These locals are captured by the observer lambda, so they keep their values across
        // emissions and start fresh only when the view is recreated.
        var initialDraw = true
        val highlightFaceId = arguments?.getString("highlight_face_id")
        var faceChosen = false

        model.faces.observe(viewLifecycleOwner, Observer {
            // The emitted pair carries the current face id first and the face list second.
            val currentFaceId = it.first
            var faces = it.second

            if (!showOriginal) faces = faces.filter { it.id != "Original" }

            // The first draw skips the transition so the initial row appears without animation.
            if (!initialDraw) TransitionManager.beginDelayedTransition(requireView().findViewById(R.id.facesContainer), null)
            initialDraw = false

            val container = requireView().findViewById<LinearLayout>(R.id.facesContainer)

            // remove views of faces that are no longer in the list
            container.children
                .filter { it.tag != null }
                .filter { faceView -> faces.find { it.id == faceView.tag } == null }
                .toList()
                .forEach { requireView().findViewById<LinearLayout>(R.id.facesContainer).removeView(it) }

            // insertion position of the next new face view
            var position = 0

            // filter runs to completion before forEachIndexed, so i counts only the faces that
            // still lack a view; if one new face is appended to a list of five, its face_order is
            // 1, not 5.
            faces
                .filter { face -> requireView().findViewById<LinearLayout>(R.id.facesContainer).findViewWithTag<View>(face.id) == null }
                .forEachIndexed { i, face ->

                    val layout = if (small) R.layout.face_chooser_face_small
                    else R.layout.face_chooser_face
                    val faceView = layoutInflater.inflate(layout, requireView().findViewById(R.id.facesContainer), false) as ViewGroup

                    val faceImage = faceView.findViewById<CircleImageView>(R.id.face)
                    // This tag is the key that the removal pass, the missing-view filter and the
                    // highlight loop all match on.
                    faceView.tag = face.id

                    if (face.id != "Original" && !small) {

                        val detector = GestureDetector(
                            context,
                            object : GestureDetector.SimpleOnGestureListener() {
                                override fun onLongPress(e: MotionEvent) {
                                    // The event is logged only when the event_data argument exists
                                    // and casts to a Map; face_order is added to that map.
                                    requireArguments().getSerializable("event_data")
                                        ?.let { it as? Map<String, Any> }
                                        ?.let { refaceApp().analyticsDelegate.defaults.logEvent("face_long_tap", it + ("face_order" to i + 1)) }

                                    // Confirming sets faceChosen, so from the next emission on the
                                    // highlight follows the model's current id instead of the
                                    // highlight_face_id argument.
                                    activity?.dialogCancelOk(
                                        titleRes = R.string.dialog_choose_face_remove_title,
                                        message = getString(R.string.dialog_choose_face_remove_message),
                                        onCancel = {},
                                        onOk = {
                                            requireArguments().getSerializable("event_data")
                                                ?.let { it as? Map<String, Any> }
                                                ?.let { refaceApp().analyticsDelegate.defaults.logEvent("remove_face", it + ("face_order" to i + 1)) }

                                            faceChosen = true
                                            editFacesModel.delete(face.id)
                                        })
                                }
                            }
                        )

                        faceImage.setOnTouchListener { _, event -> detector.onTouchEvent(event) }

                    }

                    Picasso.get()
                        .load(
                            if (face.imageUrl.isNotEmpty()) face.imageUrl.toUri()
                            else refaceApp().resources.getUri(R.drawable.original_face)
                        )
                        .noFade()
                        .into(faceImage, null)

                    if (selectable) {
                        faceImage.isClickable = true
                        faceImage.setOnClickListener {
                            breadcrumb(TAG, "face chosen")

                            // From now on the highlight loop uses the model's current face id.
                            faceChosen = true

                            requireArguments().getSerializable("event_data")
                                ?.let { it as? Map<String, Any> }
                                ?.let {
                                    refaceApp().analyticsDelegate.defaults.logEvent(
                                        "facechange_success",
                                        it + ("new_face_source" to "existing_faces") + ("face_order" to i + 1)
                                    )
                                }

                            listener?.onFaceChosen(face.id)
                            model.updateLastUsedTime(face.id)
                        }
                    }

                    if (face.id != "Original" && targetVersion != "" && targetVersion !in face.versions)
                        faceView.alpha = 0.3f


                    // position only advances once the container has children; with an empty
                    // container and three new faces they land at 0, 1 and 2, and with two existing
                    // views the first new face goes in at index 1.
                    if (container.childCount > 0) position++
                    requireView().findViewById<LinearLayout>(R.id.facesContainer).addView(faceView, position)
                }

            if (selectable) run {
                faces
                    .map { requireView().findViewById<LinearLayout>(R.id.facesContainer).findViewWithTag<View>(it.id) }
                    .forEach {
                        // Before any tap or delete, the ring goes on highlight_face_id, or on
                        // Original if that argument is absent; after one, it goes on the model's
                        // current face id; every other face has its ring cleared.
                        if (it.tag == if (faceChosen) currentFaceId else (highlightFaceId ?: "Original")) {
                            it.background = AppCompatResources.getDrawable(it.context, R.drawable.ring_thin)
                            it.backgroundTintList = AppCompatResources.getColorStateList(it.context, R.color.colorBlue)
                        } else {
                            it.background = null
                            it.backgroundTintList = null
                        }
                    }
            }

        })
    }

}

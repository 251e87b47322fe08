/*
 * Shows a photo taken from a file Uri while a view model finds faces in it, then lets the user use
 * or retake it. onCreate checks the "image" argument and starts model.createFace. onViewCreated
 * loads the picture, runs a scanning animation and observes model.imageInfo and model.face. When
 * imageInfo succeeds, the first face's box is drawn as eight corner segments pinned to percentage
 * guidelines. When it fails, a dialog chosen by exception type sends the user on through the
 * Listener. Pressing Use calls model.saveFace, and a successful face result is passed to
 * listener.confirmImage.
 */
package video.reface.apA.newimage

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.picasso.Picasso
import java.io.File
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import video.reface.apA.R
import video.reface.apA.breadcrumb
import video.reface.apA.data.Face
import video.reface.apA.dialogCancelRetry
import video.reface.apA.dialogRetry
import video.reface.apA.logEvent
import video.reface.apA.refaceApp
import video.reface.apA.reface.NoFaceException
import video.reface.apA.reface.Reface500Exception
import video.reface.apA.reface.TooManyFacesException
import video.reface.apA.showFaceErrors
import video.reface.apA.util.ExceptionMapper
import video.reface.apA.util.LiveResult

class ImageFragment : Fragment() {

    /**
     * Reads the "image" argument again on every access and throws IllegalStateException if it is
     * absent, so the fragment must always be created with that argument.
     */
    val imageUrl: Uri get() {
        return requireArguments().getParcelable<Uri?>("image")
            ?: throw IllegalStateException("Required value was null.")
    }

    /**
     * Holds the delayed start of the scanning animation so onDestroyView can cancel it.
     */
    private var animationHandler: Handler? = null
    private lateinit var model: NewImageViewModel
    /**
     * Set in onAttach from the host context and nullable, so every callback below goes through a
     * safe call.
     */
    var listener: Listener? = null

    /**
     * Callbacks the host uses to move on: confirm a saved face, retake the photo, skip this step,
     * handle a backend denial, or react to the first selfie during onboarding.
     */
    interface Listener {
        fun confirmImage(face: Face)
        fun retake()
        fun skip()
        fun backendDenied()
        fun firstSelfieTaken()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement Listener; otherwise attaching fails at once with
        // ClassCastException instead of failing silently later.
        if (context is Listener) {
            listener = context
        } else {
            throw ClassCastException("$context should implement ${Listener::class.java}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        model = ViewModelProvider(this).get(NewImageViewModel::class.java)

        require(imageUrl.scheme == "file") { "Uri lacks 'file' scheme: $imageUrl" }
        val imagePath = requireNotNull(imageUrl.path) { "Uri path is null: $imageUrl" }
        val filePath =  File(imagePath).absolutePath
        // A missing "isSelfie" argument counts as false. The same flag is read again in
        // onViewCreated and passed to saveFace.
        val isSelfie = requireArguments().getBoolean("isSelfie", false)

        model.createFace(filePath, isSelfie)
    }

    companion object {
        /**
         * Used as the tag for breadcrumb logging of button clicks.
         */
        private val TAG = ImageFragment::class.java.simpleName

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_processed_image, container, false)
    }

    override fun onDestroyView() {
        // Passing null removes every pending callback, so the scanning runnable posted with a 600
        // ms delay cannot run findViewById after the view is gone.
        animationHandler?.removeCallbacksAndMessages(null)

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val isSelfie = requireArguments().getBoolean("isSelfie", false)

        Picasso.get()
            .load(imageUrl)
            .noFade()
            .into(requireView().findViewById<ImageView>(R.id.image))

        // The scanning background fades to half opacity over 700 ms, and the scanning line itself
        // appears 600 ms after the view is created.
        requireView().findViewById<View>(R.id.animationScanningBg).animate()
            .alpha(0.5f)
            .setDuration(700)
            .start()

        val animationScanning = AnimationUtils.loadAnimation(requireContext(), R.anim.scanning_animation)

        animationHandler = Handler()
        animationHandler?.postDelayed({
            view.findViewById<ImageView>(R.id.animationScanningView).let {
                it.visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.animationScanningView).startAnimation(animationScanning)
            }
        }, 600)

        view.findViewById<MaterialCardView>(R.id.buttonRetake).setOnClickListener {
            breadcrumb(TAG, "retake clicked")
            listener?.retake()
        }

        view.findViewById<FloatingActionButton>(R.id.buttonClose).setOnClickListener {
            requireActivity().onBackPressed()
        }

        // Shows progress and disables the button so saveFace is not started twice. The result
        // arrives later through the model.face observer.
        view.findViewById<MaterialButton>(R.id.buttonUse).setOnClickListener {
            breadcrumb(TAG, "use clicked")

            // During onboarding, the host is told about the first selfie and a success event is
            // logged before the save starts.
            if (refaceApp().prefs.shouldShowOnboarding) {
                listener?.firstSelfieTaken()
                refaceApp().analyticsDelegate.defaults.logEvent(
                    "onboarding_photo_success",
                    "source" to "camera")

            }

            view.findViewById<ProgressBar>(R.id.progress).isVisible = true
            it.isEnabled = false

            model.saveFace(isSelfie)
        }

        // Use and Retake stay hidden until face detection succeeds, so a photo without a detected
        // face cannot be confirmed.
        view.findViewById<MaterialButton>(R.id.buttonUse).isGone = true
        view.findViewById<MaterialCardView>(R.id.buttonRetake).isGone = true

        // Tied to viewLifecycleOwner, so updates stop after onDestroyView. A recreated view gets
        // the latest result again from LiveData.
        model.imageInfo.observe(viewLifecycleOwner, Observer {
            when (it) {
                is LiveResult.Success -> {
                    val info = it.value
                    view.findViewById<ImageView>(R.id.animationScanningView).clearAnimation()
                    view.findViewById<FrameLayout>(R.id.animationScanningContainer).isGone = true
                    view.findViewById<MaterialButton>(R.id.buttonUse).isVisible = true
                    view.findViewById<MaterialCardView>(R.id.buttonRetake).isVisible = true

                    // Starts from the container's current constraints, so the guidelines and
                    // segments added below join the existing layout instead of replacing it.
                    val constraintSet = ConstraintSet()
                    constraintSet.clone(view.findViewById<ConstraintLayout>(R.id.bboxContainer))

                    // The box is in image pixels and becomes fractions of the container. For a
                    // 1000x800 image with box [[200,160],[600,560]], top is 0.2, bottom 0.7, start
                    // 0.2 and end 0.6.
                    val imageWidth = info.width.toFloat()
                    val imageHeight = info.height.toFloat()

                    // Ids for the guidelines and segments created below
                    var id = 1

                    // Only the first face in the map's iteration order is outlined. An empty map
                    // draws no box, but the buttons are still shown.
                    for (face in info.faces.values.take(1)) {
                        val box = face.bbox

                        val boxContainer = requireView().findViewById<ConstraintLayout>(R.id.bboxContainer)

                        val boxTop = box[0][1] / imageHeight
                        val boxBottom = box[1][1] / imageHeight
                        val boxStart = box[0][0] / imageWidth
                        val boxEnd = box[1][0] / imageWidth

                        // The ids come from one counter: guidelines get 1 to 4 and the eight
                        // segments get 5 to 12. startX and endX are horizontal guidelines holding
                        // the top and bottom fractions, and startY and endY are vertical
                        // guidelines holding the start and end fractions.
                        val startX = id++
                        val endX = id++
                        val startY = id++
                        val endY = id++

                        constraintSet.create(startX, ConstraintSet.HORIZONTAL_GUIDELINE)
                        constraintSet.create(endX, ConstraintSet.HORIZONTAL_GUIDELINE)
                        constraintSet.create(startY, ConstraintSet.VERTICAL_GUIDELINE)
                        constraintSet.create(endY, ConstraintSet.VERTICAL_GUIDELINE)

                        constraintSet.setGuidelinePercent(startX, boxTop)
                        constraintSet.setGuidelinePercent(endX, boxBottom)
                        constraintSet.setGuidelinePercent(startY, boxStart)
                        constraintSet.setGuidelinePercent(endY, boxEnd)

                        // Inflates one corner segment of the face box and pins it to the given guidelines
                        fun createSegment(@LayoutRes layoutId: Int,
                                          yGuide: Int,
                                          xGuide: Int) {

                            // The segment is inflated against the container so it gets that
                            // container's layout params, but it is attached explicitly below. Its
                            // id comes from the same counter so it cannot clash with the
                            // guidelines.
                            val segment = layoutInflater.inflate(layoutId, boxContainer, false)
                            segment.id = id++

                            val paramsWidth = segment.layoutParams.width
                            // The sizes from the segment layout are saved here and copied into the
                            // constraint afterwards, so applyTo keeps those sizes.
                            val paramsHeight = segment.layoutParams.height

                            boxContainer.addView(segment)

                            // The top guideline pins the segment's TOP edge and the bottom
                            // guideline pins its BOTTOM edge. Any other id throws, so callers must
                            // pass only startX or endX here, and only startY or endY for xGuide.
                            val y = when (yGuide) {
                                startX -> ConstraintSet.TOP
                                endX -> ConstraintSet.BOTTOM
                                else -> throw RuntimeException("wrong y guide")
                            }

                            val anchor = when (xGuide) {
                                startY -> ConstraintSet.LEFT
                                endY -> ConstraintSet.RIGHT
                                else -> throw RuntimeException("wrong x guide")
                            }

                            // Each edge is connected to the same side of its guideline, so the
                            // segment sits inside the box at that corner.
                            constraintSet.connect(segment.id, y, yGuide, y)
                            constraintSet.connect(segment.id, anchor, xGuide, anchor)
                            constraintSet.getConstraint(segment.id).layout.mWidth = paramsWidth
                            constraintSet.getConstraint(segment.id).layout.mHeight = paramsHeight
                        }

                        // Each corner gets one horizontal and one vertical segment, forming an L
                        // shape. The order is top-left, top-right, bottom-left, bottom-right.
                        createSegment(R.layout.face_box_segment_h, startX, startY)
                        createSegment(R.layout.face_box_segment_v, startX, startY)
                        createSegment(R.layout.face_box_segment_h, startX, endY)
                        createSegment(R.layout.face_box_segment_v, startX, endY)
                        createSegment(R.layout.face_box_segment_h, endX, startY)
                        createSegment(R.layout.face_box_segment_v, endX, startY)
                        createSegment(R.layout.face_box_segment_h, endX, endY)
                        createSegment(R.layout.face_box_segment_v, endX, endY)
                    }


                    // Applied only after every segment has been added, so all ids created above
                    // exist in the container.
                    constraintSet.applyTo(view.findViewById(R.id.bboxContainer))

                    val firstSelfie = refaceApp().prefs.shouldShowOnboarding
                    if (firstSelfie) {
                        refaceApp().analyticsDelegate.defaults.logEvent(
                            "onboarding_photo_made",
                            "source" to "camera",
                            "face_detection" to "success"
                        )
                    }
                }
                is LiveResult.Failure -> {
                    // On failure the scanning stops, but Use and Retake stay hidden, so the user
                    // can only continue through the dialog.
                    val error = it.exception
                    view.findViewById<ImageView>(R.id.animationScanningView).clearAnimation()
                    view.findViewById<FrameLayout>(R.id.animationScanningContainer).isGone = true

                    when (error) {
                        is UnknownHostException -> {
                            // No network: Retry asks the host to retake the photo, and Cancel
                            // closes the whole activity.
                            dialogCancelRetry(R.string.dialog_oops, ExceptionMapper.toMessage(error),
                                onRetry = {
                                    listener?.retake()
                                }, onCancel = {
                                    requireActivity().finish()
                                })
                        }
                        is TimeoutException,
                        is Reface500Exception -> {
                            // Timeouts and server errors give the choice of retaking the photo or
                            // skipping this step.
                            AlertDialog.Builder(requireContext()).apply {
                                setTitle(R.string.dialog_oops_servers_busy_title)
                                setMessage(R.string.dialog_try_again_later_a_bit_message)
                                setNegativeButton(R.string.dialog_try_again) { _, _ ->
                                    listener?.retake()
                                }
                                setPositiveButton(R.string.dialog_skip) { _, _ ->
                                    listener?.skip()
                                }
                            }.create().show()
                        }
                        else -> {
                            // Too many faces gets its own message. Every other error, including no
                            // face found, uses the generic try-another message.
                            val messageResId = when (error) {
                                is TooManyFacesException -> R.string.camera_many_faces_dialog_description
                                else -> R.string.gallery_try_another_dialog_message
                            }
                            // The safe call means no dialog is shown if the fragment is already
                            // detached. A backend denial is routed to skip here.
                            activity?.showFaceErrors(error, messageResId,
                                onRetake = {
                                    listener?.retake()
                                }, onBackendDenied = {
                                    listener?.skip()
                                })

                            // During onboarding the detection outcome is logged under the
                            // onboarding event. Otherwise the error is logged only if the caller
                            // supplied event data.
                            val firstSelfie = refaceApp().prefs.shouldShowOnboarding
                            if (firstSelfie) {
                                val faceDetection = when (error) {
                                    is NoFaceException -> "no_face_detected"
                                    is TooManyFacesException -> "more_than_one_face"
                                    else -> "other_error"
                                }
                                refaceApp().analyticsDelegate.defaults.logEvent(
                                    "onboarding_photo_made",
                                    "source" to "camera",
                                    "face_detection" to faceDetection
                                )
                            } else {
                                // If the argument is missing or is not a Map, the cast gives null
                                // and no error event is logged.
                                val eventData = requireArguments().getSerializable(
                                    "event_data") as? Map<String, String>

                                eventData?.let { event ->
                                    val errorReason = when (error) {
                                        is NoFaceException -> "no_face_detected"
                                        is TooManyFacesException -> "more_than_one_face"
                                        else -> "other_error"
                                    }

                                    // The added pairs override any keys with the same name in
                                    // event. For example, {"screen":"home"} becomes
                                    // {"screen":"home","error_reason":"no_face_detected","new_face_source":"camera"}.
                                    val params = event + ("error_reason" to errorReason) + ("new_face_source" to "camera")

                                    // The event name is the "event_name" argument or, if that is
                                    // absent, "facechange", followed by _error, as in
                                    // facechange_error.
                                    refaceApp().analyticsDelegate.defaults.logEvent(
                                        "${requireArguments().getString("event_name") ?: "facechange"}_error",
                                        params)
                                }
                            }

                        }
                    }
                }
                is LiveResult.Loading -> {}
            }
        })

        // Receives the result of saveFace started by Use. On success the saved Face goes to the
        // host; on failure a retry dialog sends the user back to retake the photo.
        model.face.observe(viewLifecycleOwner, Observer {
            when (it) {
                is LiveResult.Success -> {
                    listener?.confirmImage(it.value)
                }
                is LiveResult.Failure -> {
                    requireActivity().dialogRetry(ExceptionMapper.toMessage(it.exception)) {
                        listener?.retake()
                    }
                }
                is LiveResult.Loading -> {}
            }
        })
    }

}

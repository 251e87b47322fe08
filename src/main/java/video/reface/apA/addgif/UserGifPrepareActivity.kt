/*
 * Shows a user GIF or MP4 and lets the user assign a face to each person in it before starting a
 * swap. onCreate reads the GIF from the intent, fits the preview to its aspect ratio, plays it,
 * and adds one row per person tagged with the person id. It wires each face slot to ClickHandler
 * id 0 and the start button to ClickHandler id 1. swapMap links each person id to its assigned
 * face and is filled from the model's face stream and from onFaceChosen; ClickHandler later reads
 * it. chosenFace, written by ClickHandler, decides which person those updates go to.
 */
package video.reface.apA.addgif

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import video.reface.apA.BaseActivity
import video.reface.apA.R
import video.reface.apA.analytics.data.GifEventData
import video.reface.apA.data.Face
import video.reface.apA.facechooser.FaceChooserFragment
import video.reface.apA.getUri
import video.reface.apA.refaceApp
import video.reface.apA.swap.SwapPrepareViewModel

class UserGifPrepareActivity : BaseActivity(), FaceChooserFragment.Listener {
    /**
     * Lazy, so the intent is read on first access; a missing or wrongly typed extra throws
     * IllegalStateException.
     */
    val gifEventData: GifEventData by lazy {
        intent.getParcelableExtra<Parcelable>("GIF_EVENT_DATA") as? GifEventData
            ?: error("Required value was null.")
    }
    lateinit var gif: UserGif
    lateinit var model: SwapPrepareViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_swap_prepare)
        // Returning here leaves gif uninitialized, which is why onDestroy checks it.
        if (!intent.hasExtra("USER_GIF")) {
            finish()
            return
        }
        (findViewById<View>(R.id.buttonStar) as FloatingActionButton).visibility = View.GONE
        gif = intent.getParcelableExtra<Parcelable>("USER_GIF")!! as UserGif
        val set = ConstraintSet()
        set.clone(findViewById<ConstraintLayout>(R.id.videoContainer))
        // A 480 by 270 GIF gives the ratio "480:270", so the preview keeps the source shape.
        set.setDimensionRatio(findViewById<SimpleDraweeView>(R.id.preview).getId(), "" + gif.width + ":" + gif.height)
        set.applyTo(findViewById<ConstraintLayout>(R.id.videoContainer))
        // MP4 plays in the VideoView and loops once prepared; any other format goes to the Drawee
        // preview.
        if (gif.isMp4) {
            val uri = Uri.parse(gif.video_path)
            (findViewById<View>(R.id.video) as VideoView).setVideoURI(uri)
            (findViewById<View>(R.id.video) as VideoView).setOnPreparedListener(
                MediaPlayer.OnPreparedListener { mp -> mp.setLooping(true) }
            )
            (findViewById<View>(R.id.video) as VideoView).start()
        } else {
            // Animated preview through a Fresco controller with autoplay enabled
            val controllerBuilder: PipelineDraweeControllerBuilder = Fresco.newDraweeControllerBuilder()
            controllerBuilder.setImageRequest(ImageRequest.fromUri(gif.video_path))
            controllerBuilder.setAutoPlayAnimations(true)
            val draweeController = controllerBuilder.build()
            findViewById<SimpleDraweeView>(R.id.preview).setController(draweeController)
        }
        // When the stored face id is empty or Original, the button starts disabled; onFaceChosen
        // can enable it later.
        if (refaceApp().prefs.selectedFaceId == "" || refaceApp().prefs.selectedFaceId == "Original") {
            (findViewById<View>(R.id.buttonLetsGo) as MaterialButton).setEnabled(false)
        }
        model =
            ViewModelProvider(this)
                .get(SwapPrepareViewModel::class.java)
        findViewById<View>(R.id.buttonBack).setOnClickListener(View.OnClickListener { finishAfterTransition() })
        // A missing source becomes an empty string, which counts as an upload both for this label
        // and in ClickHandler.
        val source = intent.getStringExtra("source") ?: ""
        (findViewById<View>(R.id.usernameText) as TextView).setText(getString(if (source == "tenor") R.string.ugc_tenor_com else R.string.ugc_uploaded_gif))
        (findViewById<View>(R.id.threeDotsIcon) as ImageView).setAlpha(0.0f)
        (findViewById<View>(R.id.buttonLetsGo) as MaterialButton).setOnClickListener(
            ClickHandler(
                1,
                this,
                source
            )
        )
        // Each person first gets an empty entry, so swapMap has exactly one key per person, in
        // gif.persons order.
        swapMap = java.util.LinkedHashMap()
        for (person in gif.persons) {
            val faceGifView = getLayoutInflater().inflate(
                R.layout.multiple_faces,
                findViewById<LinearLayout>(R.id.facesPreviewContainer),
                false
            ) as ViewGroup
            val faceGif =
                faceGifView.findViewById<View>(R.id.gifFace) as CircleImageView
            val face =
                faceGifView.findViewById<View>(R.id.face) as CircleImageView
            val personId = person.person_id
            swapMap.put(personId, arrayOf())

            // The person id tag lets the observer and onFaceChosen find this row's face slot with
            // findViewWithTag.
            faceGifView.setTag(personId)
            Picasso.get()
                .load(person.preview_url)
                .placeholder(R.drawable.circle_grey)
                .noFade()
                .into(faceGif, null)
            // Tapping a face slot records this person as chosenFace and opens the chooser.
            face.setOnClickListener(ClickHandler(0, personId, this))
            (findViewById<View>(R.id.facesPreviewContainer) as LinearLayout).addView(faceGifView)
        }
        // Each emitted face goes to chosenFace's slot, or to the first person while no slot has
        // been tapped. get(0) requires the GIF to have at least one person.
        model.face
            .observe(this, Observer<Face> { face ->
                val firstPersonId = gif.persons.get(0).person_id
                var faceView =
                    (findViewById<View>(R.id.facesPreviewContainer) as LinearLayout)
                        .findViewWithTag<View>(firstPersonId)
                        ?.findViewById<View>(R.id.face) as CircleImageView?
                if (chosenFace != "") {
                    faceView =
                        ((findViewById<View>(R.id.facesPreviewContainer) as LinearLayout)
                            .findViewWithTag<View>(chosenFace) as View)
                            .findViewById<View>(R.id.face) as CircleImageView
                    swapMap.put(chosenFace, arrayOf(face.id))
                } else {
                    swapMap.put(firstPersonId, arrayOf(face.id))
                }
                val addFaceUrl = resources.getUri(
                    R.drawable.add_face
                ).toString()
                // An Original face shows the add-face drawable in place of a face image.
                var faceUrl: String? = addFaceUrl
                if (face.id != "Original") faceUrl = face.imageUrl
                Picasso.get().load(faceUrl).noFade().into(faceView, null)
            })
    }

    /**
     * Playback is released only for MP4 content, which is the only case that started it. gif is
     * unset when onCreate finished early.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::gif.isInitialized && gif.isMp4) {
            (findViewById<View>(R.id.video) as VideoView).stopPlayback()
        }
    }

    /**
     * Empty until a face slot is tapped; afterwards it holds the person id of the last tapped
     * slot.
     */
    var chosenFace = ""
    /**
     * Entries hold no id or one id. Original is treated like no face by the enable count and by
     * ClickHandler's filter.
     */
    lateinit var swapMap: MutableMap<String, Array<String>>
    /**
     * faceView is the face slot of the person last tapped, so the picked face applies to that
     * person only.
     */
    override fun onFaceChosen(faceId: String) {
        val faceView = ((findViewById<View>(R.id.facesPreviewContainer) as LinearLayout).findViewWithTag<View>(
            chosenFace
        ) as View)
            .findViewById<View>(R.id.face) as CircleImageView
        // With one person only the button changes, following whether the pick is a real face;
        // swapMap and the slot image are left as they were.
        if (gif.persons.size == 1) {
            (findViewById<View>(R.id.buttonLetsGo) as MaterialButton).setEnabled(faceId != "Original")
        } else if (gif.persons.size > 1) {
            if (faceId != "Original") {
                (findViewById<View>(R.id.buttonLetsGo) as MaterialButton).setEnabled(true)
                // With several persons, a real face is stored and loaded into the slot only when
                // it matches prefs.selectedFaceId; any other real face just enables the button.
                if (refaceApp().prefs.selectedFaceId == faceId) {
                    swapMap.put(chosenFace, arrayOf(faceId))
                    model.loadFace(faceId)
                        .observe(this, Observer<Face> { face ->
                            Picasso.get().load(face.imageUrl).noFade().into(faceView, null)
                        })
                }
            } else if (faceId == "Original") {
                swapMap.put(chosenFace, arrayOf(faceId))
                val addFaceUrl = resources.getUri(
                    R.drawable.add_face
                ).toString()
                Picasso.get().load(addFaceUrl).noFade().into(faceView, null)
                // Swapping stays possible while at least one person has a real face assigned
                val count = swapMap.filterValues {
                    // With three persons where two are Original and one is empty, the count is 3
                    // and the button is disabled; one real face brings it to 2 and enables it.
                    it.isEmpty() || it[0] == "Original"
                }.size
                (findViewById<View>(R.id.buttonLetsGo) as MaterialButton).setEnabled(count != gif.persons.size)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Only MP4 content uses the VideoView, so pausing here and restarting in onResume apply to
        // that case alone.
        if (gif.isMp4) {
            (findViewById<View>(R.id.video) as VideoView).pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (gif.isMp4) {
            (findViewById<View>(R.id.video) as VideoView).start()
        }
    }

    companion object {
        val TAG: String = UserGifPrepareActivity::class.java.simpleName
    }
}

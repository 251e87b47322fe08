/*
 * Shows the screen where a user assigns faces to the people found in one image before swapping.
 * onCreate sizes and loads the preview, builds one tappable row per person, and keeps the chosen
 * face ids in swapMap, keyed by person_id. Face picks arrive two ways: through model.face, via
 * FaceObserver, and through onFaceChosen from the chooser dialog. Both read chosenFace, which a
 * row tap sets first. The "let's go" button either opens the blocker dialog or calls goToSwap,
 * which drops unassigned and "Original" entries and starts ImageSwapActivity.
 */
package video.reface.apA.swap

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import video.reface.apA.R
import video.reface.apA.getUri
import video.reface.apA.refaceApp
import video.reface.apA.showSwapAds
import video.reface.apA.analytics.data.ImageEventData
import video.reface.apA.data.Face
import video.reface.apA.data.Image
import video.reface.apA.facechooser.FaceChooserDialog
import video.reface.apA.facechooser.FaceChooserFragment
import video.reface.apA.ugc.UgcParams
import video.reface.apA.ugc.UgcReportDialog
import video.reface.apA.ugc.UgcTestWarningDialog
import video.reface.apA.util.NotificationPanel
import video.reface.apA.util.observeOnce

/**
 * Hosts the face rows and handles callbacks from the blocker, face chooser and report dialogs.
 */
class ImageSwapPrepareActivity : BaseSwapActivity(), BlockerDialog.Listener,
    FaceChooserFragment.Listener, UgcReportDialog.Listener {
    private lateinit var model: SwapPrepareViewModel
    private lateinit var image: Image

    /**
     * person_id of the row whose face was last tapped. It stays empty until the first tap, and the
     * observers fall back to the first person while it is empty.
     */
    var chosenFace: String = ""
    /**
     * Maps each person_id to its chosen face ids. Only index 0 is read. An empty array means
     * nothing has been picked yet, and ["Original"] means keep the original face.
     */
    private lateinit var swapMap: MutableMap<String, Array<String>>

    private lateinit var interstitialAd: InterstitialAd
    private val GOOGLE_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

    /**
     * Read on first access. checkNotNull throws IllegalStateException if the extra is missing or
     * is not an ImageEventData.
     */
    val imageEventData: ImageEventData by lazy {
        checkNotNull(intent.getParcelableExtra<Parcelable>("IMAGE_EVENT_DATA") as? ImageEventData)
    }

    companion object {
        private val TAG: String = ImageSwapPrepareActivity::class.java.simpleName
        /**
         * Base index for ActionClickListener and FaceObserver, whose when blocks subtract it to
         * get the action number.
         */
        private const val INITIAL_STATE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_swap_prepare)
        // Throws NullPointerException when the Image extra is missing, so every later step may
        // assume image is set.
        image = intent.getParcelableExtra<Image>("video.reface.apA.IMAGE")!!
        // The interstitial is requested here so it can load while the user is still picking faces.
        MobileAds.initialize(this)
        interstitialAd = InterstitialAd(this)
        interstitialAd.adUnitId = GOOGLE_AD_UNIT_ID
        interstitialAd.loadAd(AdRequest.Builder().build())

        // Sets the preview's aspect ratio to the image's own size, for example 1080 by 1920 gives
        // "1080:1920", so the preview is never stretched.
        val constraintSet = ConstraintSet()
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.videoContainer))
        constraintSet.setDimensionRatio(
            findViewById<SimpleDraweeView>(R.id.preview).id,
            "${image.width}:${image.height}"
        )
        constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.videoContainer))

        findViewById<SimpleDraweeView>(R.id.preview).apply {
            controller = Fresco.newDraweeControllerBuilder().apply {
                setImageRequest(ImageRequest.fromUri(image.url))
                setAutoPlayAnimations(true)
            }.build()
        }

        findViewById<FloatingActionButton>(R.id.buttonStar).apply {
            // With alpha 0 the star button is invisible but still takes up its place in the
            // layout.
            alpha = 0f
        }

        model = ViewModelProvider(this)[SwapPrepareViewModel::class.java]

        // Index 0 in ActionClickListener closes the screen with its exit transition.
        findViewById<View>(R.id.buttonBack).setOnClickListener(
            ActionClickListener(
                INITIAL_STATE,
                this
            )
        )

        // Shows "@name" when the author has a non-empty username. A missing author or a blank name
        // leaves the text empty.
        findViewById<TextView>(R.id.usernameText).text = image.author?.username
            ?.takeIf { it.isNotEmpty() }
            ?.let { "@${image.author?.username}" }
            .orEmpty()

        // Index 1 logs the dots tap and opens the content report warning.
        findViewById<ImageView>(R.id.threeDotsIcon)
            .setOnClickListener(ActionClickListener(INITIAL_STATE + 1, this))

        // Index 2 runs the ad and blocker check before starting the swap.
        findViewById<MaterialButton>(R.id.buttonLetsGo).setOnClickListener(
            ActionClickListener(
                INITIAL_STATE + 2,
                this
            )
        )

        swapMap = mutableMapOf()
        // Each person starts with an empty face array, so before any pick goToSwap sends nothing
        // for that person.
        image.persons.forEach { person ->
            swapMap[person.person_id] = arrayOf()
            // An empty preview_url falls back to a question-mark drawable URI.
            val previewUrl = person.preview_url.takeIf {
                it.isNotEmpty()
            } ?: resources.getUri(R.drawable.question_rounded).toString()
            val personId = person.person_id
            (layoutInflater.inflate(R.layout.multiple_faces, findViewById<LinearLayout>(R.id.facesPreviewContainer), false) as ViewGroup)
                .apply {
                    val gifFace = findViewById<CircleImageView>(R.id.gifFace)
                    val face = findViewById<CircleImageView>(R.id.face)
                    // The row is tagged with person_id so that FaceObserver and onFaceChosen can
                    // find it again with findViewWithTag.
                    tag = personId
                    Picasso
                        .get()
                        .load(previewUrl)
                        .placeholder(R.drawable.circle_grey)
                        .noFade()
                        .into(gifFace)

                    // chosenFace is set before the dialog opens because the callbacks that follow
                    // use it to decide which row to update.
                    face.setOnClickListener {
                        chosenFace = personId
                        val selectedFace = swapMap[personId]?.firstOrNull()
                        FaceChooserDialog().apply {
                            // highlight_face_id is null when the person has no pick yet, in which
                            // case nothing is highlighted.
                            arguments = bundleOf(
                                "highlight_face_id" to selectedFace,
                                "persons_count" to image.persons.size,
                                "target_version" to this@ImageSwapPrepareActivity.refaceApp().config.faceVersions.image,
                                "event_data" to imageEventData.toMap().plus(
                                    "source" to "image"
                                )
                            )
                        }.show(supportFragmentManager, null)
                    }

                    this@ImageSwapPrepareActivity.findViewById<LinearLayout>(R.id.facesPreviewContainer).addView(this)
                }
        }
        // The one-shot observer sets the button state from the first face value. The observer
        // below keeps updating the previews on every later value.
        model.face.observeOnce(this, FaceObserver(INITIAL_STATE, this))

        model.face.observe(this, FaceObserver(INITIAL_STATE + 1, this))
    }

    /**
     * Only persons with a real face are sent. For example {a:[f1], b:[], c:["Original"]} becomes
     * {a:[f1]}.
     */
    fun goToSwap(showInterstitial: Boolean) {
        // Counted per call, before any filtering.
        refaceApp().swapsInSession++
        val faces = mutableMapOf<String, Array<String>>()
            .apply {
                for ((key, value) in swapMap) {
                    if (value.isNotEmpty() && value[0] != "Original") {
                        put(key, value)
                    }
                }
            }
        refaceApp().analyticsDelegate.defaults.logEvent("image_reface", imageEventData)
        startActivity(ImageSwapActivity.newInstance(this, image, faces, showInterstitial, imageEventData))
    }

    override fun onDismissThanksDialog() {
        goToSwap(false)
    }

    /**
     * Found by BlockerDialog.TAG, the tag it was shown with. dismissAllowingStateLoss avoids an
     * exception if state was already saved.
     */
    override fun onShowThanksDialog() {
        (supportFragmentManager.findFragmentByTag(BlockerDialog.TAG) as? BlockerDialog)?.dismissAllowingStateLoss()
    }

    override fun onAd() {
        goToSwap(true)
    }

    /**
     * One listener class serves three buttons, and index picks the action.
     */
    class ActionClickListener(private val index: Int, private val activity: ImageSwapPrepareActivity) :
        View.OnClickListener {
        override fun onClick(view: View) {
            // An index outside 0 to 2 throws IllegalStateException.
            when (index - INITIAL_STATE) {

                0 -> activity.finishAfterTransition()

                1 -> {
                    // The analytics map is extended with a fixed source and text_added before it
                    // is logged and passed to the report flow.
                    val eventData =
                        activity.imageEventData.toMap().plus(
                            "source" to "image"
                        )
                        .plus(
                            "text_added" to "no"
                        )
                    activity.refaceApp().analyticsDelegate.defaults.logEvent("content_dots_tap", eventData)
                    UgcTestWarningDialog.show(
                        activity.supportFragmentManager, UgcParams(
                            "image",
                            activity.image.imageId,
                            eventData
                        )
                    )
                }

                2 -> {
                    // The blocker dialog appears only once, when ads apply, it has not been shown
                    // before, the pre-ad popup is enabled, and the stored swap count exactly
                    // equals the ad-free allowance. For example, an allowance of 3 with 3 swaps
                    // done shows it, while 2 or 4 goes straight to the swap.
                    val promoAndGifSwapsCount = activity.refaceApp().prefs.promoAndGifSwapsCount
                    val blockerDialogShown = activity.refaceApp().prefs.blockerDialogShown
                    val adsFreeRefacesCount = activity.refaceApp().config.adsFreeRefacesCount.toInt()
                    val showPreAdPopup = activity.refaceApp().config.showPreAdPopup

                    if (activity.refaceApp().showSwapAds() && !blockerDialogShown && promoAndGifSwapsCount == adsFreeRefacesCount && showPreAdPopup) {
                        BlockerDialog().apply {
                            arguments = bundleOf(
                                "previous_screen" to "ads"
                            )
                        }.show(activity.supportFragmentManager, BlockerDialog.TAG)
                    } else if (activity.refaceApp().showSwapAds()) {
                        // With ads on, the swap is started with showInterstitial true. Without
                        // ads, it is started with false.
                        activity.goToSwap(true)
                    } else
                        activity.goToSwap(false)
                }

                else -> throw IllegalStateException()
            }
        }
    }

    /**
     * Typed as Observer<Any>, so each branch casts. A value that is not a Face throws
     * ClassCastException.
     */
    class FaceObserver(private val index: Int, private val activity: ImageSwapPrepareActivity) : Observer<Any> {
        override fun onChanged(element: Any) {
            when (index - INITIAL_STATE) {


                0 -> {
                    element as Face
                    // The button stays disabled for an empty id or "Original", because then there
                    // is nothing to swap.
                    activity.findViewById<MaterialButton>(R.id.buttonLetsGo).isEnabled =
                        element.id !in arrayOf("", "Original")
                }

                1 -> {
                    element as Face
                    // The first person's row is the default target. This needs at least one
                    // person, or persons[0] throws.
                    val firstRow = activity
                        .findViewById<LinearLayout>(R.id.facesPreviewContainer)
                        .findViewWithTag<View>(activity.image.persons[0].person_id)
                    var chosenFaceView = firstRow
                        .findViewById<CircleImageView>(R.id.face)
                    // After a row tap, the chosen row gets the face. Before any tap, the face is
                    // recorded for the first person.
                    if (activity.chosenFace != "") {
                        val chosenRow = activity
                            .findViewById<LinearLayout>(R.id.facesPreviewContainer)
                            .findViewWithTag<View>(activity.chosenFace)
                        chosenFaceView = chosenRow
                            .findViewById<CircleImageView>(R.id.face)
                        activity.swapMap[activity.chosenFace] =
                            arrayOf(element.id)
                    } else {
                        activity.swapMap[activity.image.persons[0].person_id] =
                            arrayOf(element.id)
                    }
                    // "Original" shows the add-face drawable again instead of a face image.
                    val initialFaceUrl = activity.resources.getUri(R.drawable.add_face).toString()
                    val facePreviewUrl =
                        if (element.id == "Original") initialFaceUrl else element.imageUrl
                    Picasso
                        .get()
                        .load(facePreviewUrl)
                        .noFade()
                        .into(chosenFaceView)
                }
                else -> throw IllegalStateException()
            }
        }
    }

    /**
     * Confirms a sent report through the notification panel.
     */
    override fun onReportSent() {
        findViewById<NotificationPanel>(R.id.notificationBar).show(
            getString(R.string.ugc_reported_text)
        )
    }

    /**
     * chosenFace must match a row tag. Otherwise findViewWithTag finds no row and the next call
     * throws.
     */
    override fun onFaceChosen(faceId: String) {
        val chosenRow = findViewById<LinearLayout>(R.id.facesPreviewContainer)
            .findViewWithTag<View>(chosenFace)
        val chosenFaceView = chosenRow
            .findViewById<CircleImageView>(R.id.face)
        when {
            // With one person only the button is updated here. swapMap is updated by FaceObserver
            // when model.face changes.
            image.persons.size == 1 -> {
                findViewById<MaterialButton>(R.id.buttonLetsGo).isEnabled = faceId != "Original"
            }
            image.persons.size > 1 -> {
                if (faceId != "Original") {
                    findViewById<MaterialButton>(R.id.buttonLetsGo).isEnabled = true
                    // A non-Original pick is stored and shown only when it matches the face saved
                    // in prefs. In any case the button is enabled.
                    if (refaceApp().prefs.selectedFaceId == faceId) {
                        swapMap[chosenFace] = arrayOf(faceId)
                        // Loads the face record to get its image URL for the chosen row's preview.
                        model.loadFace(faceId).observe(this, object : Observer<Face> {
                            override fun onChanged(element: Face) {
                                Picasso.get()
                                    .load(element.imageUrl)
                                    .noFade()
                                    .into(chosenFaceView)
                            }
                        })
                    }
                } else {
                    // Resets this person to "Original" and shows the add-face drawable again.
                    swapMap[chosenFace] = arrayOf(faceId)
                    val initialFaceUrl = resources.getUri(R.drawable.add_face).toString()
                    Picasso
                        .get()
                        .load(initialFaceUrl)
                        .noFade()
                        .into(chosenFaceView)

                    // Persons that still have no face chosen or keep the original one
                    val swapCount =
                        mutableMapOf<String, Array<String>>().apply {
                            // The button stays enabled while at least one person still has a real
                            // face. For example, with 3 persons {a:["Original"], b:[], c:[f1]},
                            // the count is 2, 2 is not 3, so the button is enabled.
                            for ((key, value) in swapMap) {
                                if (value.isEmpty() || value[0] == "Original") {
                                    put(key, value)
                                }
                            }
                        }.size
                    findViewById<MaterialButton>(R.id.buttonLetsGo).isEnabled =
                        swapCount != image.persons.size
                }
            }
        }
    }

}

/*
 * Shows the gif being prepared for a face swap, lets the user pick a face for each person in it,
 * and launches SwapActivity with the resulting choices. onCreate builds the preview, wires
 * ActionClickListener to the three controls and adds one tagged slot per person. Tapping a slot
 * stores its person_id in chosenFace and opens FaceChooserDialog. Choices arrive either through
 * FaceObserver from the view model or through onFaceChosen, and both write into swapMap. goToSwap
 * filters swapMap and passes it on, whether it is called from the GO click or from the
 * BlockerDialog listener callbacks.
 */
package video.reface.apA.swap

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequest
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.activity_swap_prepare.*

import video.reface.apA.R
import video.reface.apA.getUri
import video.reface.apA.refaceApp
import video.reface.apA.facechooser.FaceChooserDialog
import video.reface.apA.facechooser.FaceChooserFragment
import video.reface.apA.ugc.UgcReportDialog
import video.reface.apA.util.observeOnce

@Suppress("TooManyFunctions")
class SwapPrepareActivity :
    GifSwapActivity(),
    BlockerDialog.Listener,
    FaceChooserFragment.Listener,
    UgcReportDialog.Listener {

    /**
     * Holds the person_id of the slot tapped last. It stays empty until a slot is tapped, and
     * while it is empty FaceObserver writes to the first person instead.
     */
    var chosenFace = ""
    private val GOOGLE_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    private lateinit var interstitialAd: InterstitialAd
    private lateinit var model: SwapPrepareViewModel

    /**
     * Keyed by person_id, with one entry per person. An empty array means no choice yet and
     * ["Original"] means keep that person's own face; the code reads only the first element.
     */
    lateinit var swapMap: MutableMap<String, Array<String>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_swap_prepare)

        // добавляю Google ADS
        MobileAds.initialize(this)
        interstitialAd = InterstitialAd(this)
        interstitialAd.adUnitId = GOOGLE_AD_UNIT_ID
        interstitialAd.loadAd(AdRequest.Builder().build())

        // Устанавливаю видео по размерам
        val constraintSet = ConstraintSet()
        constraintSet.clone(videoContainer)
        // Locks the preview's aspect ratio to the gif; for example, a 480 by 270 gif gives
        // "480:270".
        constraintSet.setDimensionRatio(preview.id, "${gif.width}:${gif.height}")
        constraintSet.applyTo(videoContainer)

        val controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(ImageRequest.fromUri(gif.webp_path))
            .setAutoPlayAnimations(true)
            .build()
        preview.controller = controller

        // The looping VideoView plays gif.path over the animated webp preview loaded from
        // gif.webp_path.
        video.setVideoURI(Uri.parse(gif.path))
        video.setOnPreparedListener { mediaPlayer -> mediaPlayer.isLooping = true }
        video.setZOrderOnTop(true) // поместить поверх preview
        video.start()

        model = ViewModelProvider(this).get(SwapPrepareViewModel::class.java)

        buttonBack.setOnClickListener(ActionClickListener(ActionClickListener.BACK, this))

        usernameText.text = if (!gif.author?.username.isNullOrEmpty()) "@${gif.author?.username}" else ""
        threeDotsIcon.setOnClickListener(ActionClickListener(ActionClickListener.REPORT, this))

        buttonLetsGo.setOnClickListener(ActionClickListener(ActionClickListener.GO, this))

        swapMap = mutableMapOf()
        for (person in gif.persons) {
            // Every person starts unassigned, so goToSwap leaves them out until a face is chosen.
            swapMap[person.person_id] = arrayOf()

            // Falls back to the question drawable when the person has no preview image.
            val previewUrl = if (person.preview_url.isNotEmpty())
                person.preview_url else resources.getUri(R.drawable.question_rounded).toString()
            val tag = person.person_id

            val personView = layoutInflater.inflate(
                R.layout.multiple_faces, facesPreviewContainer,
                false
            ) as ViewGroup

            val face = personView.findViewById<CircleImageView>(R.id.gifFace)
            val chosenFaceView = personView.findViewById<CircleImageView>(R.id.face)

            // This person_id tag is how FaceObserver and onFaceChosen find the slot again.
            personView.tag = tag
            Picasso.get()
                .load(previewUrl)
                .placeholder(R.drawable.circle_grey)
                .noFade()
                .into(face, null)

            chosenFaceView.setOnClickListener {
                chosenFace = tag
                val faces = swapMap[tag]
                // The face already picked for this person, if any, is passed so the chooser can
                // highlight it.
                val faceId = if (faces != null) faces.firstOrNull() else null

                val faceChooserDialog = FaceChooserDialog().apply {
                    arguments = bundleOf(
                        "highlight_face_id" to faceId,
                        "persons_count" to gif.persons.size,
                        "target_version" to this@SwapPrepareActivity.refaceApp().config.faceVersions.gifs,
                        "event_data" to eventParams.toMap()
                            .plus("source" to "gif")
                    )
                }
                faceChooserDialog.show(
                    supportFragmentManager,
                    null
                )
            }

            facesPreviewContainer.addView(personView)
        }

        // observeOnce runs the button check a single time, while the second observer keeps
        // updating swapMap and the slot image for every emitted face.
        model.face.observeOnce(this, FaceObserver(0, this))

        model.face.observe(this, FaceObserver(1, this))
    }

    override fun onFaceChosen(faceId: String) {
        val facesContainer = findViewById<LinearLayout>(R.id.facesPreviewContainer)
        val chosenFaceView = facesContainer.findViewWithTag<View>(chosenFace)
            .findViewById<CircleImageView>(R.id.face)
        // With one person, the button follows the chosen face alone. With two or more, it stays
        // enabled while at least one person has a real face.
        when (gif.persons.size) {
            1 -> {
                buttonLetsGo.isEnabled = faceId != "Original"
            }
            in 2..Int.MAX_VALUE -> {
                if (faceId != "Original") {
                    buttonLetsGo.isEnabled = true
                    // A non-Original choice is recorded and drawn only when it equals the stored
                    // selectedFaceId. The face is then loaded from the view model to get its image
                    // URL.
                    if (refaceApp().prefs.selectedFaceId == faceId) {
                        swapMap[chosenFace] = arrayOf(faceId)
                        model.loadFace(faceId)
                            .observe(this) {
                                Picasso.get().load(it.imageUrl).noFade().into(chosenFaceView, null)
                            }
                    }
                } else if (faceId == "Original") {
                    swapMap[chosenFace] = arrayOf(faceId)
                    Picasso.get()
                        .load(resources.getUri(R.drawable.add_face).toString())
                        .noFade()
                        .into(chosenFaceView, null)

                    // проверяем нужно ли отключать кнопку
                    val listSwaps = swapMap.filterValues { it.isEmpty() || it[0] == "Original" }
                    val countSwaps = listSwaps.size
                    buttonLetsGo.isEnabled = countSwaps != gif.persons.size
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        video.stopPlayback()
    }

    /**
     * Video playback follows the lifecycle: paused in onPause, restarted in onResume and stopped
     * in onDestroy.
     */
    override fun onPause() {
        super.onPause()
        video.pause()
    }

    override fun onResume() {
        super.onResume()
        video.start()
    }

    /**
     * Both BlockerDialog callbacks continue to the swap and differ only in whether SwapActivity is
     * asked to show an ad.
     */
    override fun onAd() {
        goToSwap(showAdOnLoad = true)
    }

    override fun onDismissThanksDialog() {
        goToSwap(showAdOnLoad = false)
    }

    /**
     * The safe cast makes this a no-op when no BlockerDialog is attached. Allowing state loss lets
     * the dismissal go through even after the activity's state has been saved.
     */
    override fun onShowThanksDialog() {
        (supportFragmentManager
            .findFragmentByTag(BlockerDialog.TAG) as? BlockerDialog)
            ?.dismissAllowingStateLoss()
    }

    override fun onReportSent() {
        notificationBar.show(getString(R.string.ugc_reported_text))
    }

    fun goToSwap(showAdOnLoad: Boolean) {
        refaceApp().swapsInSession += 1

        // Only real face choices go through, so {p1:[f9], p2:[], p3:[Original]} becomes {p1:[f9]}.
        // The order follows swapMap, since both maps keep insertion order.
        val map = LinkedHashMap<String, Array<String>>()
        swapMap.entries.forEach {
            if (it.value.isNotEmpty() && it.value[0] != "Original")
                map[it.key] = it.value
        }

        refaceApp().analyticsDelegate.defaults.logEvent(
            "gif_reface",
            eventParams
        )
        // The gif, the filtered map, the ad flag and the event data are the extras handed to
        // SwapActivity, with the map sent as a Serializable LinkedHashMap.
        startActivity(
            Intent(this, SwapActivity::class.java).apply {
                putExtra("video.reface.apA.GIF", gif)
                putExtra("swapmap", map)
                putExtra("SHOW_ADS", showAdOnLoad)
                putExtra("GIF_EVENT_DATA", eventParams)
            }
        )
    }

    companion object {
        private val TAG = SwapPrepareActivity::class.java.simpleName
    }
}

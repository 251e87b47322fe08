/*
 * Runs one image face swap and, once the swapped image is ready, hands it to the result screen.
 * onCreate starts the swap in the view model and routes the view model's LiveData result into a
 * SingleSubject. When ads are on, that result is joined with an interstitial ad; the bitmap is
 * then fetched, cached and ImageSwapResultActivity is opened. The share callbacks log an analytics
 * event and pass model.swapImage to Sharer. The free-swap limit dialog callbacks either finish,
 * restart without ads, or play a rewarded ad and restart with its token.
 */
package video.reface.apA.swap

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider

import io.reactivex.Notification
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.SingleSubject

import java.io.Serializable
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_swap.*

import unnamed.ImageSwapClickListener

import video.reface.apA.R
import video.reface.apA.analytics.data.ImageEventData
import video.reface.apA.billing.RxInterstitialAd
import video.reface.apA.breadcrumb
import video.reface.apA.data.Image
import video.reface.apA.disposedBy
import video.reface.apA.dialogOk
import video.reface.apA.meme.SwappedImage
import video.reface.apA.notification.NotifyFreeSwapsWorker
import video.reface.apA.refaceApp
import video.reface.apA.share.ShareDialog
import video.reface.apA.share.Sharer
import video.reface.apA.ugc.UgcReportDialog
import video.reface.apA.util.LiveResult
import video.reface.apA.util.NotificationPanel
import video.reface.apA.util.bitmap.BitmapCache
import video.reface.apA.util.fetchBitmap

class ImageSwapActivity : BaseSwapActivity(),
    ShareDialog.Listener,
    FreeSwapsLimitDialog.Listener,
    UgcReportDialog.Listener {

    private lateinit var model: ImageSwapViewModel
    internal lateinit var image: Image
    /**
     * Holds the result pipeline and rewarded-ad subscriptions; onDestroy disposes it so their
     * callbacks no longer reach this activity.
     */
    internal val subs = CompositeDisposable()
    private val showAds by lazy {
        intent.getBooleanExtra(EXTRA_SHOW_ADS, false)
    }
    /**
     * Read back from the Serializable map that newInstance stores.
     */
    private val personsFacesMap by lazy {
        intent.getSerializableExtra(EXTRA_PERSONS_FACES_MAP)
                as Map<String, Array<String>>
    }
    /**
     * Only set on the intent that onWatchRewardedAd builds, so it is null on a normal launch.
     */
    private val adToken by lazy {
        intent.getStringExtra(EXTRA_AD_TOKEN)
    }
    /**
     * Lazy, so a missing extra throws on first use rather than at launch.
     */
    val eventData by lazy {
        intent.getParcelableExtra<ImageEventData>(EXTRA_IMAGE_EVENT_DATA)
            ?: throw IllegalStateException("Required value was null.")
    }
    /**
     * Set by onShowThanksDialog and read by onLimitsDismiss to keep the activity open while the
     * thanks dialog shows.
     */
    private var showThanksDialog = false

    internal lateinit var sharer: Sharer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Launching without EXTRA_IMAGE crashes here.
        image = intent.getParcelableExtra(EXTRA_IMAGE)!!

        breadcrumb(javaClass.simpleName, "starting image ${image.imageId}")

        model = ViewModelProvider(this)[ImageSwapViewModel::class.java]
        sharer = Sharer(this)

        // A rewarded-ad token sends the swap straight to doSwap with that token; otherwise
        // checkStatusAndSwap runs. The swap starts before the layout is set.
        val token = adToken
        if (token.isNullOrEmpty()) {
            val swap = ImageToSwap(image.imageId, image.persons, personsFacesMap)
            model.checkStatusAndSwap(swap)
        } else {
            val swap = ImageToSwap(image.imageId, image.persons, personsFacesMap)
            model.doSwap(swap, token)
        }

        setContentView(R.layout.activity_swap)
        progress.isVisible = true
        successElements.isVisible = false

        // Locks both views to the image's aspect ratio, e.g. a 1080 by 1350 image gives the ratio
        // "1080:1350".
        with(ConstraintSet()) {
            clone(rootView)
            setDimensionRatio(videoView.id, "${image.width}:${image.height}")
            setDimensionRatio(preview.id, "${image.width}:${image.height}")
            applyTo(rootView)
        }

        buttonStar.alpha = 0f
        buttonBack.setOnClickListener(ImageSwapClickListener(0, this))
        threeDotsIcon.setOnClickListener(ImageSwapClickListener(1, this))
        buttonSave.setOnClickListener(ImageSwapClickListener(2, this))
        buttonShare.setOnClickListener(ImageSwapClickListener(3, this))
        // Empty when the author is null or has no username, so no lone "@" is shown.
        usernameText.text =
            if (!image.author?.username.isNullOrEmpty()) {
                "@${image.author?.username}"
            } else ""

        // Bridges the LiveData result into Rx; the first success or failure completes it.
        val swapDone = SingleSubject.create<Uri>()

        // When swaps are allowed, an interstitial ad is shown and its adDone awaited; otherwise
        // true is emitted at once. cache keeps a second subscriber from showing the ad again.
        val adDone = model.swapsAllowed
            .flatMap {
                if (it) {
                    RxInterstitialAd("image_reface", this, refaceApp().networkChecker)
                        .adDone
                } else {
                    Single.just(true)
                }
            }
            .toObservable().firstOrError().cache()

        // materialize turns a swap failure into a value, so the zip still waits for the ad. For
        // example, a swap failing at 2 s with the ad closing at 5 s reaches the subscriber at 5 s.
        val done: Single<Uri> = if (showAds) {
            // Waits for the ad and passes on the swap result or its error
            Single.zip(
                adDone,
                swapDone.materialize(),
                BiFunction<Boolean, Notification<Uri>, Uri> { _, swap ->
                    if (swap.isOnError) {
                        // Rethrowing inside the zip function fails done with the swap's own
                        // exception.
                        throw swap.error!!
                    }
                    swap.value!!
                }
            )
        } else {
            swapDone
        }

        model.swapImage.observe(
            this,
            {
                // Any other LiveResult is ignored and leaves swapDone pending.
                if (it is LiveResult.Success<Uri>) {
                    swapDone.onSuccess(it.value)
                } else if (it is LiveResult.Failure<Uri>) {
                    swapDone.onError(it.exception!!)
                }
            }
        )

        // Feeds the view model's expected wait into the progress view.
        model.swapTimeToWait.observe(
            this,
            { duration ->
                progress.realDuration = duration
            }
        )

        // Loads the swapped image's uri into a bitmap; load errors reach the same error handler as
        // swap errors.
        val fetchImage = done.flatMap { uri ->
            fetchBitmap(uri.toString())
        }
        // The progress view finishes before the 100 ms delay. delay runs on RxJava's computation
        // scheduler, so observeOn is needed before the views are touched.
        fetchImage.doOnSuccess {
            progress.done()
        }.delay(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    breadcrumb(TAG, "ad and swap image are done")
                    analyticsDelegate.all.logEvent(
                        "image_reface_success",
                        eventData
                    )
                    progress.isVisible = false

                    // Counts the swap and flags the session, then cancels the pending free-swaps
                    // notification.
                    refaceApp().prefs.promoAndGifSwapsCount++
                    refaceApp().newSuccessfulSwapInSession = true

                    refaceApp().notifications.cancel(NotifyFreeSwapsWorker.TAG)
                    // Stores the bitmap in the shared memory cache under a fixed key.
                    BitmapCache.memoryCache.put("ORIGINAL_CACHED_IMAGE_KEY", it)

                    // Finishing before the result screen starts removes this screen from the back
                    // stack.
                    finish()
                    val swappedImage = SwappedImage(
                        image.imageId,
                        image.height,
                        image.width,
                        image.author
                    )

                    val resultIntent = ImageSwapResultActivity.newInstance(
                        this@ImageSwapActivity,
                        swappedImage, null, eventData
                    )
                    startActivity(resultIntent)
                },
                {
                    // Any failure of the swap, the ad or the bitmap fetch ends here.
                    progress.isVisible = false
                    showSwapErrors("image", it)

                    logSwapError("image_reface_error", it, eventData)
                }
            ).disposedBy(subs)
    }

    /** Saves the swapped image to the gallery and tells the user when it is saved. */
    fun onSave() {
        // Passes the swapImage LiveData itself, not a uri.
        sharer.save(null, null, model.swapImage) {
            notificationBar.show(getString(R.string.swap_saved))
        }
    }

    override fun onDestroy() {
        // Disposes before super so no subscription outlives the activity.
        subs.dispose()
        sharer.destroy()
        super.onDestroy()
    }

    override fun onMessage() {
        analyticsDelegate.all.logEvent(
            "image_reface_share_destination_tap",
            eventData.toMap() + ("share_destination" to "message")
        )
        sharer.message(model.swapImage, "image/*")
    }

    override fun onMessenger() {
        analyticsDelegate.all.logEvent(
            "image_reface_share_destination_tap",
            eventData.toMap() + ("share_destination" to "messenger")
        )
        sharer.fbMessenger(model.swapImage, "image/*")
    }

    override fun onInstagram() {
        analyticsDelegate.all.logEvent(
            "image_reface_share_destination_tap",
            eventData.toMap() + ("share_destination" to "instagram")
        )
        sharer.instagram(model.swapImage, "image/*")
    }

    override fun onWhatsApp() {
        analyticsDelegate.all.logEvent(
            "image_reface_share_destination_tap",
            eventData.toMap() + ("share_destination" to "whatsapp")
        )
        sharer.whatsApp(model.swapImage, "image/*")
    }

    override fun onShareMore() {
        analyticsDelegate.all.logEvent(
            "image_reface_share_destination_tap",
            eventData.toMap() + ("share_destination" to "more")
        )
        sharer.more(model.swapImage, "image/*")
    }

    /**
     * Restarts with this activity's own intent, so every extra is reused except EXTRA_SHOW_ADS.
     * The new instance swaps again without the interstitial.
     */
    override fun onDismissThanksDialog() {
        breadcrumb(javaClass.simpleName, "do swap again")
        finish()
        intent.putExtra(EXTRA_SHOW_ADS, false)
        startActivity(intent)
    }

    override fun onShowThanksDialog() {
        // Set before the dismissal so that onLimitsDismiss finds it true and does not finish.
        showThanksDialog = true
        (supportFragmentManager.findFragmentByTag(
            FreeSwapsLimitDialog.TAG
        ) as? FreeSwapsLimitDialog)?.dismissAllowingStateLoss()
    }

    override fun onLimitsDismiss(watchedAd: Boolean) {
        // Closes the activity only when the limit dialog closes without a thanks dialog and
        // without the user choosing to watch an ad.
        if (!showThanksDialog && !watchedAd) {
            finish()
        }
    }

    /**
     * On success this activity finishes. A non-empty token relaunches it with ads off and the
     * token attached, so onCreate takes the doSwap path. A null or empty token only finishes. On
     * failure, an OK dialog finishes the activity.
     */
    override fun onWatchRewardedAd() {
        refaceApp().rewardedAd.showAd("image_reface", this, adProgress)
            .subscribe(
                { token: String? ->
                    finish()

                    if (!token.isNullOrEmpty()) {
                        val intent = newInstance(
                            this,
                            image,
                            personsFacesMap,
                            false,
                            eventData
                        )
                        intent.putExtra(EXTRA_AD_TOKEN, token)
                        startActivity(intent)
                    }
                },
                {
                    breadcrumb(
                        TAG,
                        "failed to load rewarded ad: ${it.message}"
                    )
                    dialogOk(
                        R.string.dialog_oops_load_ad_error,
                        R.string.dialog_try_again_later_message
                    ) { finish() }
                }
            ).disposedBy(subs)
    }

    override fun onReportSent() {
        notificationBar.show(getString(R.string.ugc_reported_text))
    }

    companion object {
        /**
         * Exposes TAG as a static field to Java callers.
         */
        @JvmField
        val TAG: String = ImageSwapActivity::class.java.simpleName

        /**
         * Builds the launch intent without an ad token; onWatchRewardedAd adds one separately.
         */
        fun newInstance(
            context: Context,
            image: Image,
            personsFacesMap: Map<String, Array<String>>,
            showAds: Boolean,
            eventData: ImageEventData
        ): Intent {
            return Intent(context, ImageSwapActivity::class.java).apply {
                putExtra(EXTRA_IMAGE, image)
                // The cast selects the Serializable putExtra overload that personsFacesMap reads
                // back.
                putExtra(EXTRA_PERSONS_FACES_MAP, personsFacesMap as Serializable)
                putExtra(EXTRA_SHOW_ADS, showAds)
                putExtra(EXTRA_IMAGE_EVENT_DATA, eventData)
            }
        }

        /**
         * Public, unlike the other keys, so other classes can read or write this extra.
         */
        const val EXTRA_IMAGE = "video.reface.apA.IMAGE"
        private const val EXTRA_PERSONS_FACES_MAP = "swapmap"
        private const val EXTRA_SHOW_ADS = "SHOW_ADS"
        private const val EXTRA_AD_TOKEN = "adtoken"
        private const val EXTRA_IMAGE_EVENT_DATA = "IMAGE_EVENT_DATA"
    }
}

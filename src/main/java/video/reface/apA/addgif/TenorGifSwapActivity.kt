package video.reface.apA.addgif

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.subjects.SingleSubject
import java.io.Serializable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_swap.*
import video.reface.apA.R
import video.reface.apA.breadcrumb
import video.reface.apA.dialogOk
import video.reface.apA.disposedBy
import video.reface.apA.refaceApp
import video.reface.apA.analytics.data.GifEventData
import video.reface.apA.billing.RxInterstitialAd
import video.reface.apA.notification.NotifyFreeSwapsWorker
import video.reface.apA.share.ShareDialog
import video.reface.apA.share.Sharer
import video.reface.apA.swap.BaseSwapActivity
import video.reface.apA.swap.FreeSwapsLimitDialog
import video.reface.apA.swap.VideoSwapViewModel
import video.reface.apA.swap.VideoToSwap
import video.reface.apA.util.LiveResult

/**
 * Screen that swaps faces into a GIF passed in the intent, shows a progress view while the swap
 * runs, then loops the result video and offers save and share; it also relaunches itself after the
 * free-swap limit dialog or a rewarded ad.
 */
class TenorGifSwapActivity : BaseSwapActivity(), ShareDialog.Listener, FreeSwapsLimitDialog.Listener {

    /**
     * Holds the swap pipeline and rewarded-ad subscriptions; cleared in onDestroy so callbacks
     * stop touching views after the activity is gone.
     */
    val subs = CompositeDisposable()
    lateinit var model: VideoSwapViewModel

    /**
     * Read lazily and forced with !!, so it throws if "USER_GIF" is missing; onCreate checks
     * hasExtra before the first read.
     */
    val gif by lazy { intent.getParcelableExtra<Parcelable>("USER_GIF")!! as UserGif }
    val eventData: GifEventData by lazy { intent.getParcelableExtra<GifEventData>("GIF_EVENT_DATA")!! }
    /**
     * Map from person key to face ids, passed unchanged into VideoToSwap and forwarded again when
     * relaunching after a rewarded ad.
     */
    val personsFacesMap by lazy { intent.getSerializableExtra("user_gif_swapmap") as Map<String, Array<String>> }

    /**
     * Defaults to false when absent; every relaunch from this class sets it to false, so the
     * interstitial wait is not repeated.
     */
    private val showAds by lazy { intent.getBooleanExtra("SHOW_ADS", false) }
    /**
     * Present only when this screen was started from onWatchRewardedAd; a non-empty token switches
     * the swap to doSwap with that token.
     */
    private val adToken by lazy { intent.getStringExtra("adtoken") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Assigned before the early finish below, so onDestroy can call sharer.destroy() even when
        // the activity quits at once.
        sharer = Sharer(this)

        // Must run before anything reads gif, eventData or personsFacesMap, whose lazy getters
        // would throw on a missing extra.
        if (!intent.hasExtra("USER_GIF")) {
            finish()
            return
        }

        model = ViewModelProvider(this)[VideoSwapViewModel::class.java]

        // Without a token the model checks status before swapping; with one it swaps directly
        // using the token.
        if (adToken.isNullOrEmpty()) {
            model.checkStatusAndSwap(VideoToSwap(gif.video_id, gif.persons, personsFacesMap))
        } else {
            model.doSwap(
                VideoToSwap(gif.video_id, gif.persons, personsFacesMap),
                adToken!!
            )
        }

        setContentView(R.layout.activity_swap)

        progress.isVisible = true
        successElements.isVisible = false
        rootView.removeView(buttonStar)

        val constraintSet = ConstraintSet()
        constraintSet.clone(rootView)
        // Gives the video view the GIF's aspect ratio, e.g. width 480 and height 270 give the
        // ratio string "480:270".
        constraintSet.setDimensionRatio(videoView.id, gif.width.toString() + ":" + gif.height)
        constraintSet.applyTo(rootView)

        buttonBack.setOnClickListener(ButtonClickListener(0, this))
        usernameText.text = getString(R.string.ugc_tenor_com)
        threeDotsIcon.alpha = 0f
        buttonSave.setOnClickListener(ButtonClickListener(1, this))
        buttonShare.setOnClickListener(ButtonClickListener(2, this))

        // Bridges the LiveData result into Rx; a SingleSubject keeps only its first success or
        // error and ignores later ones.
        val swapDone = SingleSubject.create<Uri>()
        // Shows an interstitial only when swaps are allowed, otherwise completes at once with
        // true; share() plus singleOrError() turns the flow back into a Single that any
        // subscribers share.
        val adDone = model.swapsAllowed
            .flatMap { swapsAllowed ->
                if (swapsAllowed) {
                    refaceApp().networkChecker.let { RxInterstitialAd("gif", this, it).adDone }
                } else {
                    Single.just(true)
                }
            }
            .toObservable()
            .share()
            .singleOrError()

        // With ads the swap result is passed on only after the ad is done
        val done = if (showAds) {
            // materialize turns a swap error into a value, so zip still waits for the ad to finish
            // before the error is thrown; without it a failed swap would end the zip before the ad
            // completes.
            Singles.zip(adDone, swapDone.materialize()) { _, result ->
                if (result.isOnError) throw result.error!!
                result.value!!
            }
        } else {
            swapDone
        }

        // Feeds the swap outcome into swapDone; states other than Success and Failure are ignored.
        model.swapMp4.observe(this) {
            when (it) {
                is LiveResult.Success -> swapDone.onSuccess(it.value)
                is LiveResult.Failure -> swapDone.onError(it.exception!!)
                else -> {}
            }
        }

        // Passes the model's expected wait time to the progress view.
        model.swapTimeToWait.observe(this) { progress.realDuration = it }

        // Waits for the connectivity check before waiting on the result; done() runs on success,
        // then a 100 ms delay passes before the UI switches to the result on the main thread.
        refaceApp().networkChecker.isConnected()
            .flatMap { done }
            .doOnSuccess { progress.done() }
            .delay(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                breadcrumb(TAG, "swap is done")

                analyticsDelegate.all.logEvent("gif_reface_success", eventData)

                progress.isVisible = false
                successElements.isVisible = true

                // Counts this successful swap in prefs and cancels any pending free-swaps
                // notification.
                refaceApp().prefs.promoAndGifSwapsCount += 1
                refaceApp().newSuccessfulSwapInSession = true
                refaceApp().notifications.cancel(NotifyFreeSwapsWorker.TAG)

                videoView.setVideoURI(it)
                // Loops the result once the player is prepared.
                videoView.setOnPreparedListener {
                    it.isLooping = true
                }
                videoView.start()
            }, {
                progress.isVisible = false
                // Hides progress, then shows and logs the error under the "gif" tag.
                showSwapErrors("gif", it)
                logSwapError("gif_reface_error", it, eventData)
            }).disposedBy(subs)
    }

    override fun onResume() {
        super.onResume()
        // Restarts playback after the activity returns to the foreground.
        videoView.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        subs.dispose()
        sharer.destroy()
    }

    /**
     * Set when the thanks dialog is requested, so onLimitsDismiss does not finish the screen while
     * that flow continues.
     */
    var showThanksDialog = false
    override fun onShowThanksDialog() {
        showThanksDialog = true
        (supportFragmentManager.findFragmentByTag(FreeSwapsLimitDialog.TAG) as? FreeSwapsLimitDialog)
            ?.dismissAllowingStateLoss()
    }

    /**
     * Restarts this screen with the same intent but SHOW_ADS set to false, so the new swap skips
     * the interstitial wait.
     */
    override fun onDismissThanksDialog() {
        breadcrumb(this::class.java.simpleName, "do swap again")
        finish()
        intent.putExtra("SHOW_ADS", false)
        startActivity(intent)
    }

    /**
     * Closes the screen when the limit dialog goes away unless an ad was watched or the thanks
     * dialog took over.
     */
    override fun onLimitsDismiss(watchedAd: Boolean) {
        if (!showThanksDialog && !watchedAd) {
            finish()
        }
    }

    /**
     * Finishes in every outcome: an empty token just closes, a valid token starts a new instance
     * with the same GIF, event data and face map plus the token, and a load failure shows an error
     * dialog whose OK finishes.
     */
    override fun onWatchRewardedAd() {
        refaceApp().rewardedAd.showAd("gif_reface", this, adProgress)
            .subscribe({ adToken ->
                finish()
                if (adToken.isNullOrEmpty()) return@subscribe

                val intent = Intent(this, TenorGifSwapActivity::class.java)
                intent.putExtra("USER_GIF", gif)
                intent.putExtra("GIF_EVENT_DATA", eventData)
                intent.putExtra("user_gif_swapmap", personsFacesMap as Serializable)
                intent.putExtra("SHOW_ADS", false)
                intent.putExtra("adtoken", adToken)
                startActivity(intent)
            }, {
                breadcrumb(TAG, "failed to load rewarded ad: ${it.message}")
                dialogOk(
                    R.string.dialog_oops_load_ad_error,
                    R.string.dialog_try_again_later_message
                ) {
                    finish()
                }
            }).disposedBy(subs)
    }

    /**
     * Set at the start of onCreate and released in onDestroy.
     */
    lateinit var sharer: Sharer
    override fun onInstagram() {
        analyticsDelegate.all.logEvent(
            "gif_reface_share_destination_tap",
            eventData.toMap() + ("share_destination" to "instagram")
        )
        // Instagram gets the story video as MP4, while the other destinations share the GIF
        // output.
        sharer.instagram(model.swapStory, "video/mp4")
    }

    override fun onWhatsApp() {
        analyticsDelegate.all.logEvent(
            "gif_reface_share_destination_tap",
            eventData.toMap() + ("share_destination" to "whatsapp")
        )
        sharer.whatsApp(model.swapGif, "image/gif")
    }

    override fun onMessenger() {
        analyticsDelegate.all.logEvent(
            "gif_reface_share_destination_tap",
            eventData.toMap() + ("share_destination" to "messenger")
        )
        sharer.fbMessenger(model.swapGif, "image/gif")
    }

    override fun onMessage() {
        analyticsDelegate.all.logEvent(
            "gif_reface_share_destination_tap",
            eventData.toMap() + ("share_destination" to "message")
        )
        sharer.message(model.swapGif, "image/gif")
    }

    override fun onShareMore() {
        analyticsDelegate.all.logEvent(
            "gif_reface_share_destination_tap",
            eventData.toMap() + ("share_destination" to "more")
        )
        sharer.more(model.swapGif, "image/gif")
    }

    /**
     * Dispatches on kind: 0 goes back, 1 saves, 2 opens the share dialog, and any other value
     * throws.
     */
    private class ButtonClickListener(
        private val kind: Int,
        private val activity: TenorGifSwapActivity
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (kind) {
                0 -> activity.finish()
                1 -> {
                    breadcrumb(TAG, "save clicked")
                    activity.analyticsDelegate.defaults.logEvent(
                        "gif_reface_save_tap",
                        activity.eventData
                    )
                    // Saves both the MP4 and GIF results; the callback logs which format was saved
                    // and shows a confirmation bar.
                    activity.sharer.save(activity.model.swapMp4, activity.model.swapGif, null) {
                        activity.analyticsDelegate.all.logEvent(
                            "gif_reface_save_success",
                            activity.eventData.toMap() + ("save_format" to it.type)
                        )
                        activity.notificationBar.show(activity.getString(R.string.swap_saved))
                    }
                }
                2 -> {
                    breadcrumb(TAG, "share clicked")
                    activity.analyticsDelegate.defaults.logEvent(
                        "gif_reface_share_tap",
                        activity.eventData
                    )
                    // The dialog calls back into this activity through its ShareDialog.Listener
                    // methods.
                    ShareDialog().show(activity.supportFragmentManager, null)
                }
                else -> throw NullPointerException()
            }
        }
    }

    companion object {
        /**
         * Tag used for breadcrumbs from both the activity and its click listener.
         */
        val TAG: String = TenorGifSwapActivity::class.java.simpleName
    }
}

/*
 * Runs one face swap on a gif and shows the result as a looping video once it is ready. onCreate
 * starts the swap on the view model, then joins the model's swapMp4 result, an optional
 * interstitial ad and a connection check into one Rx chain. Success reveals the result views;
 * failure shows swap errors. Buttons route to SwapActionListener, and dialog callbacks handle
 * sharing, reporting and the free swap limit. The limit paths either finish or relaunch this
 * activity with a rewarded ad token, and all subscriptions live in subs until onDestroy.
 */
package video.reface.apA.swap

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import io.reactivex.Notification
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function3
import io.reactivex.subjects.SingleSubject
import java.io.Serializable
import java.util.concurrent.TimeUnit
import video.reface.apA.R
import video.reface.apA.billing.RxInterstitialAd
import video.reface.apA.breadcrumb
import video.reface.apA.dialogOk
import video.reface.apA.disposedBy
import video.reface.apA.notification.NotifyFreeSwapsWorker
import video.reface.apA.refaceApp
import video.reface.apA.share.ShareDialog
import video.reface.apA.share.Sharer
import video.reface.apA.ugc.UgcReportDialog
import video.reface.apA.util.LiveResult
import video.reface.apA.util.NotificationPanel

class SwapActivity : GifSwapActivity(), ShareDialog.Listener, FreeSwapsLimitDialog.Listener, UgcReportDialog.Listener {

    companion object {
        val TAG = SwapActivity::class.java.simpleName
    }

    private val subs = CompositeDisposable()

    private val showAds: Boolean by lazy { intent.getBooleanExtra("SHOW_ADS", false) }
    val personsFacesMap: Map<String, Array<String>> by lazy { intent.getSerializableExtra("swapmap") as Map<String, Array<String>> }
    /**
     * A non-empty token is set only by onWatchRewardedAd's relaunch, and it makes onCreate call
     * doSwap instead of checkStatusAndSwap; an empty string is treated like null.
     */
    private val adToken: String? by lazy { intent.getStringExtra("adtoken") }

    lateinit var sharer: Sharer

    lateinit var model: VideoSwapViewModel

    /**
     * Set by onShowThanksDialog so that a later onLimitsDismiss keeps the activity open.
     */
    private var showThanksDialog: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        breadcrumb(javaClass.simpleName, "starting swap gif ${gif.id}")

        model = ViewModelProvider(this)[VideoSwapViewModel::class.java]

        when {
            adToken.isNullOrEmpty() -> model.checkStatusAndSwap(VideoToSwap(gif.video_id, gif.persons, personsFacesMap))
            else -> model.doSwap(VideoToSwap(gif.video_id, gif.persons, personsFacesMap), adToken!!)
        }

        setContentView(R.layout.activity_swap)

        val progress = findViewById<SwapProgressView>(R.id.progress)
        progress.visibility = View.VISIBLE
        // The result elements stay hidden until the swap chain succeeds.
        findViewById<Group>(R.id.successElements).visibility = View.GONE

        // Give the video view the gif's aspect ratio
        ConstraintSet().apply {
            clone(findViewById<ConstraintLayout>(R.id.rootView))
            setDimensionRatio(findViewById<View>(R.id.videoView).id, "${gif.width}:${gif.height}")

            applyTo(findViewById<ConstraintLayout>(R.id.rootView))
        }

        sharer = Sharer(this)

        findViewById<View>(R.id.buttonBack).setOnClickListener(
                SwapActionListener(SwapActionListener.BACK_BUTTON, this))

        findViewById<TextView>(R.id.usernameText).text =
                if (gif.author?.username?.isNotEmpty() == true) "@${gif.author?.username}"
                else ""

        findViewById<ImageView>(R.id.threeDotsIcon).setOnClickListener(
                SwapActionListener(SwapActionListener.THREE_DOTS_BUTTON, this))

        findViewById<MaterialButton>(R.id.buttonSave).setOnClickListener(
                SwapActionListener(SwapActionListener.SAVE_BUTTON, this))

        findViewById<MaterialButton>(R.id.buttonShare).setOnClickListener(
                SwapActionListener(SwapActionListener.SHARE_BUTTON, this))

        // Bridges the LiveData swap result into Rx: the swapMp4 observer below completes it, and
        // as a single-value subject only its first result reaches subscribers.
        val adAndSwapInit = SingleSubject.create<Uri>()
        // When swaps are allowed, an interstitial ad runs and its adDone decides when this step
        // completes; otherwise it resolves to true at once. share() lets subscribers reuse one run
        // of the ad chain.
        val adAndSwapResult = model.swapsAllowed.flatMap({ swapsAllowed ->
            if (swapsAllowed) {

                RxInterstitialAd("gif", this, refaceApp().networkChecker).adDone

            } else {
                Single.just(true)
            }
        }).toObservable().share().singleOrError()


        // Wait for the ad, the swap and the connection check; a failed swap passes on its error
        val swapResult: Single<Uri> = if (showAds) {
            Single.zip(
                    adAndSwapResult,
                    adAndSwapInit.materialize(),
                    refaceApp().networkChecker.isConnected(),
                    Function3 { _: Boolean, swap: Notification<Uri>, _: Boolean ->
                        if (swap.isOnError) throw swap.error!!
                        swap.value!!
                    })
        } else {
            // Without ads, the swap result alone drives the UI, and swapsAllowed is not subscribed
            // here.
            adAndSwapInit
        }

        model.swapMp4.observe(this, Observer {
            when (it) {
                is LiveResult.Success -> adAndSwapInit.onSuccess(it.value)
                is LiveResult.Failure -> adAndSwapInit.onError(it.exception!!)
                else -> {}
            }
        })

        model.swapTimeToWait.observe(this, Observer {
            // Forwards the model's wait estimate to the progress view as its realDuration.
            findViewById<SwapProgressView>(R.id.progress).realDuration = it
        })

        // done() runs before the 100 ms delay, so the progress view shows completion briefly
        // before it is hidden. delay moves emission off the main thread, hence the observeOn.
        val ui = swapResult.doOnSuccess {
            findViewById<SwapProgressView>(R.id.progress).done()
        }.delay(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ uri ->
                    breadcrumb(TAG, "ad and swap are done")

                    analyticsDelegate.all.logEvent("gif_reface_success", eventParams)

                    findViewById<SwapProgressView>(R.id.progress).visibility = View.GONE
                    findViewById<Group>(R.id.successElements).visibility = View.VISIBLE

                    // Counts the swap toward promoAndGifSwapsCount, marks the session as having a
                    // new success, then cancels the free swaps reminder notification.
                    with(refaceApp().prefs) { promoAndGifSwapsCount += 1 }
                    refaceApp().newSuccessfulSwapInSession = true

                    with(refaceApp().notifications) {
                        cancel(NotifyFreeSwapsWorker.TAG)
                    }

                    findViewById<VideoView>(R.id.videoView).apply {
                        setVideoURI(uri)
                        setOnPreparedListener { it.isLooping = true }
                        start()
                    }
                }, { error ->
                    findViewById<SwapProgressView>(R.id.progress).visibility = View.GONE

                    // Errors here include swap failures rethrown from the zip as well as ad or
                    // connection errors.
                    showSwapErrors("gif", error)
                    logSwapError("gif_reface_error", error, eventParams)
                })

        ui.disposedBy(subs)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops pending swap and ad callbacks from touching views after the activity is
        // gone.
        subs.dispose()
        sharer.destroy()
    }

    override fun onResume() {
        super.onResume()
        // Playback resumes on return; until the swap succeeds, the video view has no URI set.
        findViewById<VideoView>(R.id.videoView).start()
    }

    /**
     * Instagram gets the model's swapStory as video/mp4; every other destination shares swapGif as
     * image/gif.
     */
    override fun onShareMore() {
        analyticsDelegate.all.logEvent("gif_reface_share_destination_tap", eventParams.toMap() + ("share_destination" to "more"))
        sharer.more(model.swapGif, "image/gif")
    }

    override fun onInstagram() {
        analyticsDelegate.all.logEvent("gif_reface_share_destination_tap", eventParams.toMap() + ("share_destination" to "instagram"))
        sharer.instagram(model.swapStory, "video/mp4")
    }

    override fun onWhatsApp() {
        analyticsDelegate.all.logEvent("gif_reface_share_destination_tap", eventParams.toMap() + ("share_destination" to "whatsapp"))
        sharer.whatsApp(model.swapGif, "image/gif")
    }

    override fun onMessage() {
        analyticsDelegate.all.logEvent("gif_reface_share_destination_tap", eventParams.toMap() + ("share_destination" to "message"))
        sharer.message(model.swapGif, "image/gif")
    }

    override fun onMessenger() {
        analyticsDelegate.all.logEvent("gif_reface_share_destination_tap", eventParams.toMap() + ("share_destination" to "messenger"))
        sharer.fbMessenger(model.swapGif, "image/gif")
    }

    override fun onShowThanksDialog() {
        // The flag is set before the dismiss so that onLimitsDismiss does not finish the activity.
        showThanksDialog = true
        val dialog = supportFragmentManager.findFragmentByTag(FreeSwapsLimitDialog.TAG)
        if (dialog is FreeSwapsLimitDialog) {
            dialog.dismissAllowingStateLoss()
        }
    }

    override fun onDismissThanksDialog() {

        breadcrumb(javaClass.simpleName, "do swap again")

        // Relaunches with the same intent but SHOW_ADS false, so the new instance skips the ad
        // zip; any adtoken extra is kept.
        finish()
        intent.putExtra("SHOW_ADS", false)
        startActivity(intent)
    }

    override fun onLimitsDismiss(watchedAd: Boolean) {
        // Example: dismissing without watching an ad and without the thanks dialog closes the
        // swap; either flag being true leaves it open.
        if (!showThanksDialog && !watchedAd) {
            finish()
        }
    }

    override fun onWatchRewardedAd() {
        val rewardedAd = refaceApp().rewardedAd
        val ui = rewardedAd
                .showAd("gif_reface", this, findViewById<ProgressBar>(R.id.adProgress))
                .subscribe(
                        { adToken ->
                            finish()

                            // This activity finishes on every successful ad result. A replacement
                            // starts only if a non-empty token came back, and it carries the same
                            // gif, swap map and params so its onCreate calls doSwap with the
                            // token.
                            if (!adToken.isNullOrEmpty()) {
                                startActivity(Intent(this, SwapActivity::class.java).apply {

                                    putExtra("video.reface.apA.GIF", gif)
                                    putExtra("swapmap", personsFacesMap as Serializable)
                                    putExtra("GIF_EVENT_DATA", eventParams)
                                    putExtra("SHOW_ADS", false)
                                    putExtra("adtoken", adToken)
                                })
                            }
                        },
                        { error ->
                            breadcrumb(TAG, "failed to load rewarded ad: ${error.message}")
                            // On load failure the user sees an error dialog, and the activity
                            // closes once that dialog is dismissed.
                            dialogOk(R.string.dialog_oops_load_ad_error, R.string.dialog_try_again_later_message) {
                                finish()
                            }
                        })

        ui.disposedBy(subs)
    }

    override fun onReportSent() {
        // Confirms a sent report in the same notification bar the save flow uses.
        findViewById<NotificationPanel>(R.id.notificationBar).show(getString(R.string.ugc_reported_text))
    }
}

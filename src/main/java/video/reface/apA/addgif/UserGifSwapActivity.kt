/*
 * Runs a face swap on a user-uploaded GIF, shows progress while it runs and then plays the result
 * on a loop with save and share actions. In onCreate the activity reads the GIF, event data and
 * face map from intent extras and asks VideoSwapViewModel to start the swap, with or without a
 * rewarded-ad token. The model's swapMp4 LiveData is bridged into an Rx SingleSubject whose
 * subscription switches the screen from progress to result or error. Share-dialog and
 * free-swaps-limit callbacks log analytics and hand the model's outputs to Sharer, or relaunch the
 * activity to retry the swap after an ad or thanks dialog.
 */
package video.reface.apA.addgif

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
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.SingleSubject
import java.io.Serializable
import java.util.concurrent.TimeUnit
import video.reface.apA.R
import video.reface.apA.breadcrumb
import video.reface.apA.analytics.data.GifEventData
import video.reface.apA.dialogOk
import video.reface.apA.disposedBy
import video.reface.apA.notification.NotifyFreeSwapsWorker
import video.reface.apA.refaceApp
import video.reface.apA.share.ShareDialog
import video.reface.apA.share.Sharer
import video.reface.apA.swap.BaseSwapActivity
import video.reface.apA.swap.FreeSwapsLimitDialog
import video.reface.apA.swap.SwapProgressView
import video.reface.apA.swap.VideoSwapViewModel
import video.reface.apA.swap.VideoToSwap
import video.reface.apA.util.LiveResult
import video.reface.apA.util.NotificationPanel

class UserGifSwapActivity : BaseSwapActivity(), ShareDialog.Listener, FreeSwapsLimitDialog.Listener {

    companion object {
        val TAG: String = UserGifSwapActivity::class.java.simpleName
    }

    /**
     * Read lazily, so it is only touched after onCreate has confirmed the USER_GIF extra; the !!
     * throws if the extra is present but null.
     */
    val gif: UserGif by lazy {
        intent.getParcelableExtra<UserGif>("USER_GIF")!!
    }

    val eventData: GifEventData by lazy {
        intent.getParcelableExtra<GifEventData>("GIF_EVENT_DATA")!!
    }

    /**
     * Passed unchanged into every VideoToSwap and re-sent when the activity relaunches itself
     * after a rewarded ad.
     */
    val personsFacesMap: Map<String, Array<String>> by lazy {
        intent.getSerializableExtra("user_gif_swapmap") as Map<String, Array<String>>
    }

    private val showAds: Boolean by lazy {
        intent.getBooleanExtra("SHOW_ADS", false)
    }

    private val adToken: String? by lazy {
        intent.getStringExtra("adtoken")
    }

    lateinit var model: VideoSwapViewModel

    private val subs = CompositeDisposable()

    lateinit var sharer: Sharer

    /**
     * Set by onShowThanksDialog so that dismissing the limit dialog afterwards does not finish the
     * activity.
     */
    private var showThanksDialog = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first, because onDestroy calls sharer.destroy() also when the activity finishes here.
        sharer = Sharer(this)
        // Without the GIF there is nothing to swap, so the activity closes before the model or
        // layout is set up.
        if (!intent.hasExtra("USER_GIF")) {
            finish()
            return
        }
        model = ViewModelProvider(this).get(VideoSwapViewModel::class.java)
        // An empty or missing token takes the normal path through checkStatusAndSwap; a token, set
        // only by the relaunch in onWatchRewardedAd, swaps directly with it.
        if (adToken.isNullOrEmpty()) {
            model.checkStatusAndSwap(VideoToSwap(gif.video_id, gif.persons, personsFacesMap))
        } else {
            model.doSwap(VideoToSwap(gif.video_id, gif.persons, personsFacesMap), adToken!!)
        }
        setContentView(R.layout.activity_swap)
        findViewById<SwapProgressView>(R.id.progress).visibility = View.VISIBLE
        findViewById<Group>(R.id.successElements).visibility = View.GONE
        // The star button is removed from the layout entirely rather than hidden.
        findViewById<ConstraintLayout>(R.id.rootView).removeView(findViewById<FloatingActionButton>(R.id.buttonStar))

        val set = ConstraintSet()
        set.clone(findViewById<ConstraintLayout>(R.id.rootView))
        // The video view keeps the GIF's aspect ratio; a 480 by 270 GIF gives the ratio string
        // "480:270".
        set.setDimensionRatio(
            findViewById<VideoView>(R.id.videoView).id,
            "${gif.width}:${gif.height}"
        )
        set.applyTo(findViewById(R.id.rootView))
        findViewById<TextView>(R.id.usernameText).text = getString(R.string.ugc_uploaded_gif)
        findViewById<ImageView>(R.id.threeDotsIcon).alpha = 0.0f
        findViewById<View>(R.id.buttonBack).setOnClickListener {
            finish()
        }
        findViewById<MaterialButton>(R.id.buttonSave).setOnClickListener {
            breadcrumb(TAG, "save clicked")
            analyticsDelegate.defaults.logEvent("gif_reface_save_tap", eventData)
            // Saves from the model's MP4 and GIF results; the callback receives the format
            // actually written, which is logged as save_format.
            sharer.save(model.swapMp4, model.swapGif, null) { resultFormat ->
                analyticsDelegate.all.logEvent(
                    "gif_reface_save_success",
                    eventData.toMap() + ("save_format" to resultFormat.type)
                )
                findViewById<NotificationPanel>(R.id.notificationBar).show(getString(R.string.swap_saved))
            }
        }
        findViewById<MaterialButton>(R.id.buttonShare).setOnClickListener {
            breadcrumb(TAG, "share clicked")
            analyticsDelegate.defaults.logEvent("gif_reface_share_tap", eventData)
            ShareDialog().show(supportFragmentManager, null)
        }
        // Bridges the LiveData result into Rx; only the first Success or Failure settles the
        // subject, so the subscription below runs once.
        val videoDownloaded = SingleSubject.create<Uri>()
        model.swapMp4.observe(this) {
            when (it) {
                is LiveResult.Success -> videoDownloaded.onSuccess(it.value)
                is LiveResult.Failure -> videoDownloaded.onError(it.exception!!)
                else -> {}
            }
        }
        model.swapTimeToWait.observe(this) {
            findViewById<SwapProgressView>(R.id.progress).realDuration = it
        }
        // done() is called on the progress view first, and the 100 ms delay leaves it a moment
        // before it is hidden.
        videoDownloaded
            .doOnSuccess {
                findViewById<SwapProgressView>(R.id.progress).done()
            }
            .delay(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { uri ->
                    breadcrumb(TAG, "swap is done")
                    analyticsDelegate.all.logEvent("gif_reface_success", eventData)
                    findViewById<SwapProgressView>(R.id.progress).visibility = View.GONE
                    findViewById<Group>(R.id.successElements).visibility = View.VISIBLE
                    // Marks the session as having a successful swap and cancels the pending
                    // free-swaps notification, since the user has just used a swap.
                    refaceApp().newSuccessfulSwapInSession = true
                    refaceApp().notifications.cancel(NotifyFreeSwapsWorker.TAG)
                    findViewById<VideoView>(R.id.videoView).setVideoURI(uri)
                    // The listener makes the player loop, so the result plays continuously like a
                    // GIF.
                    findViewById<VideoView>(R.id.videoView).setOnPreparedListener { mediaPlayer ->
                        mediaPlayer.isLooping = true
                    }
                    findViewById<VideoView>(R.id.videoView).start()
                },
                {
                    findViewById<SwapProgressView>(R.id.progress).visibility = View.GONE
                    // The progress view is hidden first, then the base class shows the error and
                    // logs it under gif_reface_error.
                    showSwapErrors("gif", it)
                    logSwapError("gif_reface_error", it, eventData)
                }
            )
            .disposedBy(subs)
    }

    override fun onDestroy() {
        super.onDestroy()
        sharer.destroy()
        // Disposing stops pending swap and ad callbacks from touching views after the activity is
        // gone.
        subs.dispose()
    }

    override fun onMessenger() {
        analyticsDelegate.all.logEvent(
            "gif_reface_share_destination_tap",
            eventData.toMap() + ("share_destination" to "messenger")
        )
        // Every destination except Instagram gets the GIF result; Instagram gets the story MP4.
        sharer.fbMessenger(model.swapGif, "image/gif")
    }

    override fun onWhatsApp() {
        analyticsDelegate.all.logEvent(
            "gif_reface_share_destination_tap",
            eventData.toMap() + ("share_destination" to "whatsapp")
        )
        sharer.whatsApp(model.swapGif, "image/gif")
    }

    override fun onInstagram() {
        analyticsDelegate.all.logEvent(
            "gif_reface_share_destination_tap",
            eventData.toMap() + ("share_destination" to "instagram")
        )
        sharer.instagram(model.swapStory, "video/mp4")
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

    override fun onLimitsDismiss(watchedAd: Boolean) {
        // Closing the limit dialog without watching an ad or reaching the thanks dialog leaves
        // nothing to do, so the screen closes.
        if (!showThanksDialog && !watchedAd) {
            finish()
        }
    }

    override fun onWatchRewardedAd() {
        refaceApp()
            .rewardedAd.showAd(
                "gif_reface",
                this,
                findViewById<ProgressBar>(R.id.adProgress)
            )
            .subscribe(
                {
                    // The current instance always finishes; only a non-empty token from the ad
                    // starts a fresh instance that swaps with that token.
                    finish()
                    if (!it.isNullOrEmpty()) {
                        // Relaunch with the same extras that onCreate reads
                        startActivity(
                            Intent(this, UserGifSwapActivity::class.java)
                                .putExtra("USER_GIF", gif)
                                .putExtra("GIF_EVENT_DATA", eventData)
                                .putExtra("user_gif_swapmap", personsFacesMap as Serializable)
                                .putExtra("SHOW_ADS", false)
                                .putExtra("adtoken", it)
                        )
                    }
                },
                {
                    breadcrumb(TAG, "failed to load rewarded ad: ${it.message}")
                    // The activity finishes once the user confirms the error dialog.
                    dialogOk(R.string.dialog_oops_load_ad_error, R.string.dialog_try_again_later_message) { finish() }
                }
            )
            .disposedBy(subs)
    }

    override fun onDismissThanksDialog() {
        breadcrumb(javaClass.simpleName, "do swap again")
        finish()
        // Relaunches with this activity's own intent, so its USER_GIF, face map and any adtoken
        // extra are carried over unchanged.
        intent.putExtra("SHOW_ADS", false)
        startActivity(intent)
    }

    override fun onShowThanksDialog() {
        showThanksDialog = true
        // dismissAllowingStateLoss avoids an exception if state has already been saved.
        supportFragmentManager
            .findFragmentByTag(FreeSwapsLimitDialog.TAG)
            ?.let { it as? FreeSwapsLimitDialog }
            ?.dismissAllowingStateLoss()
    }

    override fun onResume() {
        super.onResume()
        // Restarts the result video when the user returns to the screen.
        findViewById<VideoView>(R.id.videoView).start()
    }
}

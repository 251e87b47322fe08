/*
 * Runs a face swap on a promo video and shows the looping result, with save, share and report
 * actions. onCreate starts the swap in the view model, with or without an ad token, and feeds the
 * view model's LiveData result into a single-value subject. When ads are enabled, that result is
 * zipped with an interstitial ad, so both must finish before the result appears. A connectivity
 * check gates the whole chain, and the subscriptions go into one composite that onDestroy
 * disposes. Dialog callbacks for sharing, the free-swap limit, the thanks dialog, rewarded ads and
 * reports land here, and some of them finish this screen and relaunch it with changed extras.
 */
package video.reface.apA.promo

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.Notification
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.SingleSubject
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import video.reface.apA.analytics.data.PromoEventData
import video.reface.apA.billing.RxInterstitialAd
import video.reface.apA.notification.NotifyFreeSwapsWorker
import video.reface.apA.reface.Person
import video.reface.apA.reface.entity.Author
import video.reface.apA.share.ShareDialog
import video.reface.apA.share.Sharer
import video.reface.apA.swap.BaseSwapActivity
import video.reface.apA.swap.FreeSwapsLimitDialog
import video.reface.apA.swap.SwapProgressView
import video.reface.apA.swap.VideoToSwap
import video.reface.apA.ugc.UgcReportDialog
import video.reface.apA.util.LiveResult
import video.reface.apA.util.NotificationPanel
import video.reface.apA.R
import video.reface.apA.breadcrumb
import video.reface.apA.dialogOk
import video.reface.apA.disposedBy
import video.reface.apA.refaceApp

class PromoActivity : BaseSwapActivity(),
    ShareDialog.Listener,
    FreeSwapsLimitDialog.Listener,
    UgcReportDialog.Listener {

    /**
     * Holds the result and rewarded-ad subscriptions so onDestroy can cancel them together.
     */
    private val subs = CompositeDisposable()

    /**
     * Assigned at the start of onCreate; the click listener and share callbacks read its swapPromo
     * LiveData, so they must not run before that.
     */
    lateinit var model: PromoSwapViewModel

    lateinit var sharer: Sharer

    /**
     * Set once the thanks dialog takes over, so onLimitsDismiss does not close the screen.
     */
    var showThanksDialog = false

    /**
     * False when the extra is missing; relaunches from the thanks dialog or a rewarded ad set it
     * to false, so the swap result is not zipped with an interstitial.
     */
    private val showAds by lazy { intent.getBooleanExtra("SHOW_ADS", false) }
    /**
     * Null or empty unless the screen was relaunched after a rewarded ad; it decides which swap
     * call onCreate makes.
     */
    private val adToken by lazy(ExtraStringProvider(0, this))
    private val promoId by lazy { intent.getLongExtra("video.reface.apA.PROMO_ID", -1L) }
    val videoId by lazy(ExtraStringProvider(1, this))
    private val promoAuthor by lazy<Author?> { intent.getParcelableExtra<Author>("video.reface.apA.UGC_AUTHOR") }
    /**
     * Throws on first access if the extra is missing; it is read on success, on error and on every
     * analytics tap.
     */
    val eventParams by lazy<PromoEventData> { intent.getParcelableExtra<PromoEventData>("video.reface.apA.PROMO_EVENT_DATA")!! }

    /**
     * Throws on first access if the persons list was not passed.
     */
    val persons by lazy<ArrayList<Person>> { intent.getParcelableArrayListExtra<Person>("video.reface.apA.PROMO_PERSONS")!! }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        model = ViewModelProvider(this)[PromoSwapViewModel::class.java]

        // Maps every person id to a one-element array holding the face selected in prefs, so each
        // person in the video gets the same face; for example, two persons give two entries with
        // the same face id.
        val mappedPersons =
            persons.associate { p -> p.person_id to arrayOf(refaceApp().prefs.selectedFaceId) }

        // Without a token, the model first checks the swap status; with a token from a rewarded
        // ad, the swap runs directly with it. Both branches throw if no video id was passed.
        if (adToken.isNullOrEmpty()) {
            val swap = VideoToSwap(videoId!!, persons, mappedPersons)
            model.checkStatusAndSwap(swap)
        } else {
            val swap = VideoToSwap(videoId!!, persons, mappedPersons)
            model.doSwap(swap, adToken!!)
        }

        // The progress view shows and the result group stays hidden until the result chain below
        // succeeds or fails.
        setContentView(R.layout.activity_promo)
        findViewById<SwapProgressView>(R.id.progress).visibility = View.VISIBLE
        findViewById<Group>(R.id.successElements).visibility = View.GONE
        val buttonClose = findViewById<FloatingActionButton>(R.id.buttonClose)
        buttonClose.setOnClickListener(PromoClickListener(0, this))

        findViewById<TextView>(R.id.usernameText).text =
            if (promoAuthor?.username.isNullOrEmpty()) "" else "@${promoAuthor?.username}"

        findViewById<ImageView>(R.id.threeDotsIcon).setOnClickListener(PromoClickListener(1, this))

        findViewById<MaterialButton>(R.id.buttonPromoSave).setOnClickListener(PromoClickListener(2, this))
        findViewById<MaterialButton>(R.id.buttonPromoShare).setOnClickListener(PromoClickListener(3, this))

        sharer = Sharer(this)

        // Bridges the LiveData result into Rx; as a Single, it accepts only the first success or
        // failure, which the observer below supplies.
        val swapDone = SingleSubject.create<Uri>()

        // Emits true once the interstitial is done, or at once when the model reports that swaps
        // are not allowed.
        val adDone = model.swapsAllowed
            .flatMap { allowed ->
                if (allowed) {
                    RxInterstitialAd("promo", this,
                        refaceApp().networkChecker
                    ).adDone
                } else {
                    Single.just(true) // no ad needed, but the zip below still waits for a value
                }
            }
            .toObservable()
            .share()
            .singleOrError()

        // materialize turns a swap failure into a value, so the zip still waits for the ad to
        // finish instead of ending early. The failure is then rethrown, so the error handler sees
        // it only after the ad. Without ads, the swap result is used directly.
        val adAndSwapDone: Single<Uri> = if (showAds) Single.zip(adDone, swapDone.materialize(),
            BiFunction<Boolean, Notification<Uri>, Uri> { _, swapResult ->
                if (swapResult.isOnError) throw swapResult.error!!
                swapResult.value!!
            }) else swapDone

        // Loading states are ignored, and only the first success or failure takes effect on the
        // subject.
        model.swapPromo.observe(this, Observer {
            when (it) {
                is LiveResult.Success -> swapDone.onSuccess(it.value)
                is LiveResult.Failure -> swapDone.onError(it.exception!!)
                is LiveResult.Loading -> {}
            }
        })

        // The connectivity value itself is not used; the check only has to succeed before the
        // ad-and-swap result is awaited, and an error from it goes to the error handler. The 100
        // ms delay lets the progress view show its done state, and because delay moves work off
        // the main thread, observeOn is needed before touching views.
        refaceApp().networkChecker.isConnected()
            .flatMap { adAndSwapDone }
            .doOnSuccess { findViewById<SwapProgressView>(R.id.progress).done() }
            .delay(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { videoUri ->
                    breadcrumb(TAG, "ad and promo-swap are done")
                    // On success, logs the event, replaces the progress view with the result
                    // controls, marks a successful swap in this session, cancels the free-swaps
                    // notification and bumps the promo-and-gif counter, then loops the video.
                    analyticsDelegate.all.logEvent("promo_reface_success", eventParams)
                    findViewById<SwapProgressView>(R.id.progress).visibility = View.GONE
                    findViewById<Group>(R.id.successElements).visibility = View.VISIBLE
                    refaceApp().newSuccessfulSwapInSession = true

                    val notifications = refaceApp().notifications
                    notifications.cancel(NotifyFreeSwapsWorker.TAG)
                    with(refaceApp().prefs) {
                        promoAndGifSwapsCount += 1
                    }

                    findViewById<VideoView>(R.id.video).apply {
                        setVideoURI(videoUri)
                        setOnPreparedListener { mp -> mp.isLooping = true }
                        start()
                    }
                },
                {
                    // On failure, the progress view hides and the base activity shows and logs the
                    // error, while the success group stays hidden.
                    findViewById<SwapProgressView>(R.id.progress).visibility = View.GONE
                    showSwapErrors("promo", it)
                    logSwapError("promo_reface_error", it, eventParams)
                }
            ).disposedBy(subs)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the sharer and cancels any pending result or rewarded-ad subscription.
        sharer.destroy()
        subs.dispose()
    }

    /**
     * The flag is set before dismissing the limit dialog, so if that dismissal reaches
     * onLimitsDismiss, the screen stays open.
     */
    override fun onShowThanksDialog() {
        showThanksDialog = true
        (supportFragmentManager.findFragmentByTag(FreeSwapsLimitDialog.TAG) as? FreeSwapsLimitDialog)?.dismissAllowingStateLoss()
    }

    /**
     * Restarts with the same intent and SHOW_ADS false, so the new instance redoes the swap
     * without waiting on an interstitial.
     */
    override fun onDismissThanksDialog() {
        breadcrumb(javaClass.simpleName, "do swap again")
        finish()
        intent.putExtra("SHOW_ADS", false)
        startActivity(intent)
    }

    override fun onLimitsDismiss(watchedAd: Boolean) {
        // Closes the screen only when neither the thanks dialog nor the rewarded ad is taking
        // over.
        if (!showThanksDialog && !watchedAd) finish()
    }

    /**
     * Each share callback logs the chosen destination with the promo params, then hands the swap
     * LiveData to the sharer as mp4. Only this one covers the screen with a spinner and veil,
     * which the sharer's callback removes.
     */
    override fun onShareMore() {
        analyticsDelegate.all.logEvent("promo_reface_share_destination_tap",
            eventParams.toMap() + ("share_destination" to "more"))
        findViewById<ProgressBar>(R.id.progressSpinner).visibility = View.VISIBLE
        findViewById<View>(R.id.vail).visibility = View.VISIBLE

        sharer.more(model.swapPromo, "video/mp4") {
            findViewById<ProgressBar>(R.id.progressSpinner).visibility = View.GONE
            findViewById<View>(R.id.vail).visibility = View.GONE
        }
    }

    override fun onMessage() {
        analyticsDelegate.all.logEvent("promo_reface_share_destination_tap",
            eventParams.toMap() + ("share_destination" to "messages"))
        sharer.message(model.swapPromo, "video/mp4")
    }

    override fun onInstagram() {
        analyticsDelegate.all.logEvent("promo_reface_share_destination_tap",
            eventParams.toMap() + ("share_destination" to "instagram"))
        sharer.instagram(model.swapPromo, "video/mp4")
    }

    override fun onMessenger() {
        analyticsDelegate.all.logEvent("promo_reface_share_destination_tap",
            eventParams.toMap() + ("share_destination" to "messenger"))
        sharer.fbMessenger(model.swapPromo, "video/mp4")
    }

    override fun onWhatsApp() {
        analyticsDelegate.all.logEvent("promo_reface_share_destination_tap",
            eventParams.toMap() + ("share_destination" to "whatsapp"))
        sharer.whatsApp(model.swapPromo, "video/mp4")
    }

    /**
     * On success, this screen always finishes; a non-empty token relaunches it with all the old
     * extras, no interstitial and the token, so onCreate takes the doSwap branch. A null or empty
     * token just closes the screen. A failed ad shows an error dialog whose OK button closes the
     * screen.
     */
    override fun onWatchRewardedAd() {
        val rewardedAd = refaceApp().rewardedAd

        rewardedAd
            .showAd("promo_reface", this,
                findViewById<ProgressBar>(R.id.adProgress))
            .subscribe(
                {
                    finish()
                    if (it.isNullOrEmpty().not()) {
                        val intent = Intent(this, PromoActivity::class.java)
                        intent.putExtras(getIntent())
                        intent.putExtra("SHOW_ADS", false)
                        intent.putExtra("adtoken", it)
                        startActivity(intent)
                    }
                }, {
                    breadcrumb(TAG, "failed to load rewarded ad: ${it.message}")
                    dialogOk(R.string.dialog_oops_load_ad_error,
                        R.string.dialog_try_again_later_message) {
                        finish()
                    }
                }
            )
            .disposedBy(subs)
    }

    override fun onResume() {
        super.onResume()
        // Resumes playback when the screen returns to the foreground.
        findViewById<VideoView>(R.id.video).start()
    }

    override fun onReportSent() {
        // Confirms a sent content report in the in-screen notification bar.
        findViewById<NotificationPanel>(R.id.notificationBar).show(getString(R.string.ugc_reported_text))
    }

    companion object {
        /**
         * Used as the breadcrumb tag here and by the click listener.
         */
        val TAG: String = PromoActivity::class.java.simpleName
    }
}

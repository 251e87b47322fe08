/*
 * Runs a one-plan subscription offer screen. A looping promo video plays while the weekly plan's
 * details load, then the price appears and the buy button starts the purchase flow for that plan.
 * Observers on the buy view model drive the rest: the details result reveals the offer, the
 * billing events re-enable buying, and the purchase result closes the screen. billingFlowLaunched
 * is the state these observers share, and it blocks a second launch until an error, a cancellation
 * or a purchase result clears it.
 */
package video.reface.apA.billing

import android.os.Bundle
import android.widget.TextView
import android.widget.VideoView
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import unnamed.WeeklyPromoProgressHider
import video.reface.apA.BaseActivity
import video.reface.apA.R
import video.reface.apA.dialogOk
import video.reface.apA.refaceApp
import video.reface.apA.sentryError
import video.reface.apA.util.LiveResult

class WeeklyPromoActivity : BaseActivity() {

    companion object

    /**
     * Becomes true on the buy tap and is cleared by an error, a cancellation or any purchase
     * result, so repeated taps cannot open the store flow twice.
     */
    var billingFlowLaunched: Boolean = false
    /**
     * Created lazily on first access and scoped to this activity through ViewModelProvider(this).
     */
    val billingModel by lazy { ViewModelProvider(this)[BuyViewModel::class.java] }

    /**
     * Keeps only the weekly SKU from a successful details result, or an empty list if the details
     * have not loaded or loading failed, and adds SOURCE_EXTRA from the launching intent. For
     * example, a close tap made before loading finishes logs an empty SKU list.
     */
    private fun buildEventParams(activity: WeeklyPromoActivity): Map<String, Any?> {
        val allowedSkus = arrayOf("video.reface.apA.bro_weekly_299")
        val onlyAllowedSkus =
            (activity.billingModel.skuDetailsAndHadTrial.value as? LiveResult.Success)?.value?.second?.filter {
                allowedSkus.contains(it.sku)
            } ?: emptyList()

        val source = activity.intent.getStringExtra("SOURCE_EXTRA")
        return BuyActivity.buildEventMap("onboarding_baba_week_trial", source, onlyAllowedSkus)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weekly_promo)

        val promoPlansViewModel = ViewModelProvider(
            this
        )[PromoPlansViewModel::class.java]

        // Progress is shown and the offer is hidden until data arrives. Either the video observer
        // or the details observer can hide the progress first.
        findViewById<Group>(R.id.progressElements).isVisible = true
        findViewById<Group>(R.id.successElements).isVisible = false

        findViewById<FloatingActionButton>(R.id.buttonClose).setOnClickListener {
            analyticsDelegate.defaults.logEvent("free_version_choice", buildEventParams(this))
            finish()
        }

        // Hides progress even when the URI is null. The video is only set and started when a URI
        // is present.
        promoPlansViewModel.video.observe(this) { videoUri ->

            if (videoUri != null) {
                findViewById<VideoView>(R.id.videoView).apply {
                    setVideoURI(videoUri)

                    // Looping is set on the MediaPlayer that this callback receives once
                    // preparation is done.
                    setOnPreparedListener { mp ->
                        mp.isLooping = true
                    }

                    setZOrderOnTop(false)

                    start()
                }
            }

            findViewById<Group>(R.id.progressElements).isVisible = false
        }

        billingModel.skuDetailsAndHadTrial.observe(this) { liveResult ->

            if (liveResult is LiveResult.Success) {
                analyticsDelegate.defaults.logEvent("subscription_screen_view", buildEventParams(this))

                val (_, skuDetails) = liveResult.value
                findViewById<Group>(R.id.progressElements).isVisible = false
                findViewById<Group>(R.id.successElements).isVisible = true

                // Precondition: a successful result must include the weekly SKU, otherwise the !!
                // throws.
                val skuDetailsWeekly =
                    skuDetails.firstOrNull { it.sku == "video.reface.apA.bro_weekly_299" }!!

                val footerText = getString(
                    R.string.promo_weekly_comment,
                    skuDetailsWeekly.price
                )
                findViewById<TextView>(R.id.footer).text = footerText

                // The listener is set again on every successful emission, replacing the previous
                // one.
                findViewById<MaterialButton>(R.id.buttonBuy).setOnClickListener {
                    // Checking the flag and then setting it lets only the first tap launch the
                    // flow. Progress stays visible while the purchase is in progress.
                    if (!billingFlowLaunched) {
                        billingFlowLaunched = true
                        findViewById<Group>(R.id.progressElements).isVisible = true

                        refaceApp().billing.initiatePurchaseFlow(
                            this,
                            skuDetailsWeekly,
                            previousScreen = intent.getStringExtra("previous_screen"),
                            subscriptionScreenType = "onboarding_baba_week_trial"
                        )

                        // Logged only when a flow was actually launched.
                        analyticsDelegate.defaults.logEvent("subscribe_button_tap", buildEventParams(this))
                    }
                }
            } else if (liveResult is LiveResult.Failure) {
                // Failure is only reported. The offer group stays hidden and the screen remains
                // open.
                sentryError(
                    tag = this.javaClass.simpleName,
                    msg = "error loading sku details and check if trial used",
                    throwable = liveResult.exception!!
                )
            }
        }

        // Only these two event strings are handled. Both clear the flag so the buy button works
        // again.
        billingModel.billingEvents.observe(this) { event ->
            when (event) {
                "onPurchaseError" -> {
                    billingFlowLaunched = false
                    // Posted to the progress view, so it runs from the view's message queue and
                    // not inside this observer callback.
                    findViewById<Group>(R.id.progressElements).post(WeeklyPromoProgressHider(0, this))
                    dialogOk(
                        R.string.dialog_oops,
                        R.string.buy_error_message
                    ) {}
                }

                "onPurchaseCancelled" -> {
                    billingFlowLaunched = false
                    findViewById<Group>(R.id.progressElements).post(WeeklyPromoProgressHider(1, this))
                }
            }
        }

        billingModel.purchaseDone.observe(this) { purchaseLiveResult ->
            billingFlowLaunched = false
            if (purchaseLiveResult is LiveResult.Success) {
                // The two checks are independent. A completed purchase finishes with RESULT_OK, a
                // pending one finishes only after the dialog is confirmed, and a success with
                // neither state leaves the screen open.
                if (refaceApp().billing.broPurchased) {
                    setResult(RESULT_OK)
                    finish()
                }
                if (refaceApp().billing.pending) {
                    dialogOk(
                        R.string.buy_pending_title,
                        R.string.buy_pending_message
                    ) {
                        finish()
                    }
                }
            } else if (purchaseLiveResult is LiveResult.Failure) {
                // A failed purchase closes the screen without setting a result.
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Starts playback every time the activity resumes, including the first resume before any
        // URI has been observed.
        findViewById<VideoView>(R.id.videoView).start()
    }
}

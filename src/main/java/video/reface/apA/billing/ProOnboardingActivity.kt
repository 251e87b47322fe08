/*
 * Runs the onboarding subscription screen. It loads product details and whether a trial was
 * already used, fills two price cards, and starts a purchase for the plan the user picked. In
 * onCreate a progress group is shown and loading starts. The skuDetailsAndHadTrial observer then
 * sets the prices and wires the buy button and both cards, which share the local currentPlan. The
 * billingEvents and purchaseDone observers clear the billingFlowLaunched guard, then hide
 * progress, show dialogs or finish. The promo video arrives on its own through
 * PromoPlansViewModel, and its arrival swaps the progress group for the success group.
 */
package video.reface.apA.billing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.transition.TransitionManager
import com.android.billingclient.api.SkuDetails
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.text.NumberFormat
import java.util.Currency
import unnamed.ProOnboardingProgressHider
import video.reface.apA.BaseActivity
import video.reface.apA.R
import video.reface.apA.util.LiveResult
import video.reface.apA.util.SafeLinkMovementMethod
import video.reface.apA.linkToEventTag
import video.reface.apA.logEvent
import video.reface.apA.openLink
import video.reface.apA.replaceClickSpan
import video.reface.apA.dialogOk
import video.reface.apA.refaceApp
import video.reface.apA.sentryError

class ProOnboardingActivity : BaseActivity() {

    /**
     * Resolved lazily on first use, after the activity exists. The same instance serves the close
     * button and every observer below.
     */
    val billingModel by lazy { ViewModelProvider(this)[BuyViewModel::class.java] }
    /**
     * Stops a second tap on the buy button from starting another purchase flow while one is open.
     * Both billing observers set it back to false.
     */
    var billingFlowLaunched = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pro_onboarding)

        val promoPlansModel = ViewModelProvider(this)[PromoPlansViewModel::class.java]

        // Progress stays visible until the video observer fires, even though prices may load
        // first.
        findViewById<Group>(R.id.successElements).visibility = View.GONE
        findViewById<Group>(R.id.progressElements).visibility = View.VISIBLE

        findViewById<FloatingActionButton>(R.id.buttonClose).setOnClickListener {
            // Tracking and the jump to the weekly promo happen only when product details loaded
            // successfully. Otherwise closing just finishes.
            val bro = billingModel.skuDetailsAndHadTrial.value as? LiveResult.Success
            if (bro != null) {
                val (hadTrial, skus) = bro.value
                // first throws if an id is missing from the list.
                val skuBroAnnualv2 = skus.first { it.sku == "video.reface.apA.bro_annual_3999" }
                val skuBroAnnualv2discount = skus.first { it.sku == "video.reface.apA.bro_annual_50off_1999" }
                val skuBroWeekly = skus.first { it.sku == "video.reface.apA.bro_weekly_399" }
                val skuBroMonthly = skus.first { it.sku == "video.reface.apA.bro_monthly_699" }
                // Logs the same pair the price cards show: the full annual and monthly plans after
                // a used trial, or the discounted annual and weekly plans otherwise.
                trackAnalytics("free_version_choice", skuBroAnnualv2.takeIf { hadTrial } ?: skuBroAnnualv2discount, skuBroMonthly.takeIf { hadTrial } ?: skuBroWeekly)
                // Declining the plans leads to the week's trial offer, which reads where it came from.
                startActivity(Intent(this, WeeklyPromoActivity::class.java).putExtra("previous_screen", "onboarding"))
            }
            finish()
        }

        val remoteConfig = refaceApp().config.remoteConfig
        findViewById<TextView>(R.id.oTitle).text = remoteConfig.getString("buy_screen_title")

        // Progress is hidden even when uri is null; only playback is skipped.
        promoPlansModel.video.observe(this, Observer { uri ->
            findViewById<Group>(R.id.progressElements).visibility = View.GONE
            findViewById<Group>(R.id.successElements).visibility = View.VISIBLE

            if (uri != null) {
                findViewById<VideoView>(R.id.videoView)
                    .setVideoURI(uri)
                findViewById<VideoView>(R.id.videoView)
                    .setOnPreparedListener { mp -> mp.isLooping = true }
                findViewById<VideoView>(R.id.videoView).setZOrderOnTop(false)
                findViewById<VideoView>(R.id.videoView).start()
            }
        })

        // A single movement method instance is shared by both link views.
        val movementMethod = SafeLinkMovementMethod()
        listOf(
            findViewById<TextView>(R.id.terms),
            findViewById<TextView>(R.id.policy)
        ).forEach { tv ->
            replaceClickSpan(tv) {
                // Each tapped link is logged under a tag derived from it, then opened.
                analyticsDelegate.defaults.logEvent(
                    linkToEventTag(it),
                    "source" to "onbording_screen"
                )
                openLink(it)
            }
            tv.movementMethod = movementMethod
        }

        // Plan numbers 1 to 4 index skus as plan - 1, and 1 is the discounted annual plan. It is a
        // local captured by the click lambdas, so a buy tap reads the most recent card selection.
        var currentPlan = 1
        // The result arrives through skuDetailsAndHadTrial, observed next.
        billingModel.checkIsTrialUsedAndGetSkuDetails()

        billingModel.skuDetailsAndHadTrial.observe(this, object : Observer<LiveResult<Pair<Boolean, List<SkuDetails>>>> {
            override fun onChanged(bro: LiveResult<Pair<Boolean, List<SkuDetails>>>) {
                when (bro) {
                    is LiveResult.Success -> {
                        val (hadTrial, skuDetails) = bro.value

                        if (hadTrial) {
                            findViewById<MaterialButton>(R.id.buttonBuy).text = getString(R.string.onboarding_subscribe)
                            findViewById<TextView>(R.id.oComment).text = getString(R.string.onboarding_comment_two)
                        }

                        // Moves the selector frame onto the card for the current plan before the
                        // prices are filled in.
                        updateSelector(currentPlan)
                        // Each lookup uses !!, so a product id absent from the result throws here.
                        val skuAnnual = skuDetails.find { it.sku == "video.reface.apA.bro_annual_3999" }!!
                        val skuAnnual50Off = skuDetails.find { it.sku == "video.reface.apA.bro_annual_50off_1999" }!!
                        val skuBroWeekly = skuDetails.find { it.sku == "video.reface.apA.bro_weekly_399" }!!
                        val skuBroMonthly = skuDetails.find { it.sku == "video.reface.apA.bro_monthly_699" }!!

                        // Indexed by plan - 1
                        val skus = mutableListOf<SkuDetails>()
                        // The order fixes the plan numbers: 1 is discounted annual, 2 weekly, 3
                        // annual, 4 monthly.
                        skus.add(skuAnnual50Off)
                        skus.add(skuBroWeekly)
                        skus.add(skuAnnual)
                        skus.add(skuBroMonthly)

                        if (hadTrial) {
                            // Example: annual at 24_000_000 micros gives 24_000_000 / 12 /
                            // 1_000_000 = 2.0 per month. With monthly at 4_000_000 micros, the
                            // saving is (1 - 24_000_000 / 48_000_000) * 100 = 50, and toInt drops
                            // any fraction.
                            val pricePerMonth =  skuAnnual.priceAmountMicros / 12.0 / 1_000_000.0
                            val savePercent = (1 - skuAnnual.priceAmountMicros / (12.0 * skuBroMonthly.priceAmountMicros)) * 100
                            findViewById<TextView>(R.id.offerTitle).text = getString(R.string.buy_1_month)
                            // The formatter uses the default locale but takes its currency from
                            // the product's own code.
                            findViewById<TextView>(R.id.hint1).text = getString(R.string.buy_per_month_price, NumberFormat
                                .getCurrencyInstance().apply { currency = Currency.getInstance(skuAnnual.priceCurrencyCode) }.format(pricePerMonth))
                            findViewById<TextView>(R.id.hint2).text = getString(R.string.buy_per_month)
                            findViewById<TextView>(R.id.savePerc).text = getString(R.string.buy_save_perc, savePercent.toInt())
                        }

                        findViewById<TextView>(R.id.price1).text = if (hadTrial) skuAnnual.price else skuAnnual50Off.price
                        findViewById<TextView>(R.id.price2).text = if (hadTrial) skuBroMonthly.price else skuBroWeekly.price

                        if (hadTrial) {
                            trackAnalytics("subscription_screen_view", skuAnnual, skuBroMonthly)
                        } else {
                            trackAnalytics("subscription_screen_view", skuAnnual50Off, skuBroWeekly)
                        }

                        // Without a used trial, the comment quotes the discounted annual price.
                        if (!hadTrial) findViewById<TextView>(R.id.oComment).text =
                            getString(R.string.onboarding_comment_one, skuAnnual50Off.price)

                        // The listener is set again on every Success emission, replacing the
                        // previous one.
                        findViewById<MaterialButton>(R.id.buttonBuy).setOnClickListener {
                            if (!billingFlowLaunched) {
                                billingFlowLaunched = true
                                findViewById<Group>(R.id.progressElements).visibility = View.VISIBLE
                                // Progress stays shown until a billing event or purchaseDone
                                // arrives.
                                refaceApp().billing.initiatePurchaseFlow(this@ProOnboardingActivity, skus[currentPlan - 1], "onboarding_page", "android_onb_weekly_annual_1")
                            }
                        }

                        // The first-run flag is cleared only once product details have loaded
                        // successfully.
                        refaceApp().prefs.isFirstAppRun = false

                        findViewById<LinearLayout>(R.id.regularPrice).setOnClickListener {
                            // The regular card means full annual (3) after a used trial, or
                            // discounted annual (1) otherwise.
                            currentPlan = if (hadTrial) 3 else 1
                            updateSelector(currentPlan)
                            // The texts change only without a trial; after a used trial they keep
                            // the subscribe wording set earlier.
                            if (!hadTrial) {
                                findViewById<MaterialButton>(R.id.buttonBuy).text = getString(R.string.onboarding_start_trial_btn_text_annual)
                                findViewById<TextView>(R.id.oComment).text = getString(R.string.onboarding_comment_one, skuAnnual50Off.price)

                            }
                        }
                        findViewById<LinearLayout>(R.id.offerPrice).setOnClickListener {
                            // The offer card means monthly (4) or weekly (2), and both cases
                            // switch to the subscribe wording.
                            currentPlan = if (hadTrial) 4 else 2
                            updateSelector(currentPlan)
                            findViewById<MaterialButton>(R.id.buttonBuy).text = getString(R.string.onboarding_subscribe)
                            findViewById<TextView>(R.id.oComment).text = getString(R.string.onboarding_comment_two)
                        }
                    }
                    is LiveResult.Failure -> sentryError(this@ProOnboardingActivity.javaClass.simpleName, "error loading sku details and check if trial used", bro.exception!!)
                    is LiveResult.Loading -> {}
                }
            }
        })

        billingModel.billingEvents.observe(this, Observer {
            when (it) {
                "onPurchaseError" -> {
                    billingFlowLaunched = false
                    // Hiding is posted to the progress group's message queue rather than run
                    // inline.
                    findViewById<Group>(R.id.progressElements).post(ProOnboardingProgressHider(0, this))
                    dialogOk(R.string.dialog_oops, R.string.buy_error_message) {}
                }
                "onPurchaseCancelled" -> {
                    billingFlowLaunched = false
                    // On cancel only the guard is reset and progress hidden; no dialog is shown.
                    findViewById<Group>(R.id.progressElements).post(ProOnboardingProgressHider(1, this))
                }
            }
        })

        billingModel.purchaseDone.observe(this, Observer {
            // Every emission reopens the buy button, whatever the outcome.
            billingFlowLaunched = false
            when (it) {
                is LiveResult.Success -> {
                    // The two checks are independent. A completed purchase returns RESULT_OK, a
                    // pending one shows a dialog that finishes on OK, and if neither holds the
                    // screen stays open.
                    if (refaceApp().billing.broPurchased) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                    if (refaceApp().billing.pending) {
                        dialogOk(R.string.buy_pending_title, R.string.buy_pending_message) { finish() }
                    }
                }
                is LiveResult.Failure -> finish()
                is LiveResult.Loading -> {}
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Restarts playback when returning to the screen; this is called even if no video URI was
        // set.
        findViewById<VideoView>(R.id.videoView).start()
    }

    // Plans 1 and 3 sit on regularPrice, plans 2 and 4 on offerPrice
    private fun updateSelector(plan: Int) {
        // savePerc is hidden for the offer card before the move and shown for the regular card
        // after it.
        if (plan == 2 || plan == 4) findViewById<TextView>(R.id.savePerc).visibility = View.INVISIBLE
        // Must come before the constraint change so the frame's move is animated.
        TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.plansContainerLayout), null)
        val targetViewId = if (plan == 1 || plan == 3) findViewById<LinearLayout>(R.id.regularPrice).id
        else findViewById<LinearLayout>(R.id.offerPrice).id
        val constraintSet = ConstraintSet()
        // Cloning the current constraints means only the selector's left and right anchors change.
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.plansContainerLayout))
        constraintSet.connect(findViewById<View>(R.id.planSelectorFrame).id, ConstraintSet.LEFT, targetViewId, ConstraintSet.LEFT)
        constraintSet.connect(findViewById<View>(R.id.planSelectorFrame).id, ConstraintSet.RIGHT, targetViewId, ConstraintSet.RIGHT)
        constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.plansContainerLayout))
        if (plan == 1 || plan == 3) findViewById<TextView>(R.id.savePerc).visibility = View.VISIBLE
    }
    fun trackAnalytics(name: String, vararg skus: SkuDetails) {
        // Every event carries the same fixed placement labels plus whichever products were passed.
        analyticsDelegate.defaults.logEvent(name, BuyActivity.buildEventMap("android_onb_weekly_annual_1", "onboarding_page", skus.asIterable()))
    }
}

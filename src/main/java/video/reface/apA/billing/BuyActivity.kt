/*
 * Shows the subscription purchase screen: it loads two subscription offers from BuyViewModel,
 * shows their prices and a computed savings percentage, and starts the billing flow for whichever
 * plan is selected. The layout starts with the progress group showing and the offer group hidden,
 * and they swap when the SKU details arrive. The skuDetails list built in that callback is shared
 * with the buy button, which reads it at index currentPlan - 1. billingFlowLaunched blocks repeat
 * taps until a cancel, an error or a purchase result resets it.
 */
package video.reface.apA.billing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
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
import unnamed.BuyProgressHider
import unnamed.PlanSelectListener
import java.text.NumberFormat
import java.util.Currency
import video.reface.apA.BaseActivity
import video.reface.apA.Config
import video.reface.apA.R
import video.reface.apA.clearNulls
import video.reface.apA.dialogOk
import video.reface.apA.linkToEventTag
import video.reface.apA.logEvent
import video.reface.apA.openLink
import video.reface.apA.refaceApp
import video.reface.apA.replaceClickSpan
import video.reface.apA.sentryError
import video.reface.apA.util.LiveResult
import video.reface.apA.util.SafeLinkMovementMethod

class BuyActivity : BaseActivity() {

    /**
     * LazyThreadSafetyMode.NONE has no locking, so the model must only be touched from the main
     * thread, as every use here is.
     */
    val model: BuyViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(BuyViewModel::class.java)
    }
    /**
     * Guards the buy button so that one tap starts one purchase flow. It is cleared on cancel, on
     * error and on any purchaseDone result.
     */
    var billingFlowLaunched = false

    /**
     * It is assigned in onCreate. screenId reads it on its config_id path, so that getter must not
     * run before onCreate.
     */
    lateinit var config: Config

    /**
     * Plan 1 is preselected. The plan clicks (PlanSelectListener) set it and the buy button reads
     * it.
     */
    var currentPlan = 1

    companion object {
        private val TAG: String = BuyActivity::class.java.simpleName

        /**
         * The bundle is copied first, so the explicit config_id and subscription_id extras
         * overwrite any keys of the same name inside it, even when the passed value is null.
         */
        fun createIntent(
            context: Context,
            bundle: Bundle?,
            configId: String? = null,
            subscriptionId: String? = null,
        ) = Intent(context, BuyActivity::class.java).apply {
            if (bundle != null)
                putExtras(bundle)
            putExtra("config_id", configId)
            putExtra("subscription_id", subscriptionId)
        }

        /**
         * Each SKU contributes one entry to both lists, so the two lists line up by index. An
         * empty SKU list yields empty lists rather than missing keys.
         */
        fun buildEventMap(
            screenType: String,
            source: String?,
            skus: Iterable<SkuDetails>
        ): Map<String, Any?> = mapOf(
                "subscription_screen" to screenType,
                "subscription_type" to skus.map { with(RefaceProducts) { it.getPeriodType() } },
                "subscription_plan_id" to skus.map { it.sku },
                "source" to source
            ).clearNulls()
    }

    /**
     * Resolved in priority order. A subscription_id extra wins. Otherwise a config_id extra is
     * looked up as the remote key "android_subscription_screen_<id>", where an empty value counts
     * as absent. Failing both, the remote "android_buy_screen_type" value is used.
     */
    val screenId: String
        get() = intent.getStringExtra("subscription_id")
            ?: intent.getStringExtra("config_id")
                ?.let { configId ->
                    config.remoteConfig
                        .getString("android_subscription_screen_$configId")
                        .takeIf { it.isNotEmpty() }
                } ?: refaceApp().config.remoteConfig
                .getString("android_buy_screen_type")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        config = refaceApp().config

        // The remote-config texts are applied before the offers load. The savePerc text is
        // replaced again once the prices are known.
        setContentView(R.layout.activity_buy)
        findViewById<TextView>(R.id.buyTitle).text =
            config.remoteConfig.getString("buy_screen_title")
        findViewById<TextView>(R.id.savePerc).text =
            config.remoteConfig.getString("buy_screen_save_percents_title")
        findViewById<Button>(R.id.buttonBuy).text =
            config.remoteConfig.getString("buy_screen_bro_button")

        // Until the SKU details observer reports success, only the progress elements are visible.
        findViewById<Group>(R.id.progressElements)
            .visibility =
            View.VISIBLE

        findViewById<Group>(R.id.successElements)
            .visibility =
            View.GONE

        val safeLinkMovementMethod = SafeLinkMovementMethod()
        for (view in listOf(
            findViewById<TextView>(R.id.terms),
            findViewById<TextView>(R.id.policy))
        ) {
            // The callback receives the type of the tapped link, logs it under its event tag and
            // then opens it.
            replaceClickSpan(view) { linkType ->
                analyticsDelegate.defaults.logEvent(
                    linkToEventTag(linkType),
                    "source" to "subscription_screen"
                )
                openLink(linkType)
            }
            // Without a movement method, clicks on the spans in these TextViews would not be
            // delivered.
            view.movementMethod = safeLinkMovementMethod
        }
        // Closing logs the SKU ids this screen type shows, not a selection, and then finishes
        // without setting a result.
        findViewById<FloatingActionButton>(R.id.buttonClose)
            .setOnClickListener {
                analyticsDelegate.defaults.logEvent(
                    "free_version_choice",
                    buildEventParams(getShownSkuIds())
                )
                finish()
            }

        // The video URL comes from remote config and is routed through the app's HTTP cache proxy
        // before playback.
        findViewById<VideoView>(R.id.videoView).also { videoView ->
            videoView.setVideoURI(
                Uri.parse(
                    refaceApp().httpCache.getProxyUrl(
                        config.remoteConfig.getString("buy_screen_video")
                    )
                )
            )
            // Looping is only possible once the MediaPlayer is prepared, so it is set in this
            // listener.
            findViewById<VideoView>(R.id.videoView).setOnPreparedListener { mp ->
                mp.isLooping = true
            }
            findViewById<VideoView>(R.id.videoView).setZOrderOnTop(false)
            findViewById<VideoView>(R.id.videoView).start()
        }
        // Each Success emission rebuilds the prices, the skuDetails list and all click listeners,
        // replacing any set by an earlier emission.
        model.skuDetailsAndHadTrial.observe(
            this,
            Observer { result ->
                if (result is LiveResult.Success) {
                    analyticsDelegate.defaults.logEvent(
                        "subscription_screen_view",
                        buildEventParams(getShownSkuIds())
                    )
                    // Only the second element of the pair, the SKU list, is used here; the first
                    // is not read in this activity.
                    val allSkus = result.value.second
                    findViewById<Group>(R.id.progressElements)
                        .visibility =
                        View.GONE

                    findViewById<Group>(R.id.successElements)
                        .visibility =
                        View.VISIBLE

                    // This positions the selector frame on the preselected plan before the prices
                    // are filled in.
                    updateSelector(currentPlan)

                    // Index 0 holds the plan1 offer, index 1 the plan2 offer
                    val skuDetails = ArrayList<SkuDetails>()
                    // Any screen id other than "weekly_monthly" shows the annual and monthly
                    // offers. Both SKUs must be present in allSkus.
                    if (screenId != "weekly_monthly") {
                        val annual = allSkus.find { it.sku == "video.reface.apA.bro_annual_3999" }!!
                        val monthly = allSkus.find { it.sku == "video.reface.apA.bro_monthly_699" }!!
                        skuDetails.add(annual)
                        skuDetails.add(monthly)

                        val annualMicros = annual.priceAmountMicros
                        val monthlyMicros = monthly.priceAmountMicros

                        // Example: annualMicros 24_000_000 gives 2_000_000 micros per month, which
                        // is 2.0 in currency units.
                        val monthlyChargeForOneAnnual = annualMicros / 12.0
                        val monthlyPriceForAnnual = monthlyChargeForOneAnnual / 1_000_000

                        // Example: annual 24_000_000 against monthly 4_000_000 gives 1 - 24/48 =
                        // 0.5, so 50. toInt truncates the fraction.
                        val percentSaved = 100 * (1 - (annualMicros / (monthlyMicros * 12.0)))

                        findViewById<TextView>(R.id.period1).text =
                            getString(R.string.buy_12_months)
                        findViewById<TextView>(R.id.price1).text = annual.price
                        findViewById<TextView>(R.id.hint1).text = getString(
                            R.string.buy_per_month_price,
                            formatPrice(monthlyPriceForAnnual, annual.priceCurrencyCode)
                        )

                        findViewById<TextView>(R.id.savePerc).text =
                            getString(R.string.buy_save_perc, percentSaved.toInt())

                        findViewById<TextView>(R.id.period2).text =
                            getString(R.string.buy_1_month)
                        findViewById<TextView>(R.id.price2).text = monthly.price
                        findViewById<TextView>(R.id.hint2).text =
                            getString(R.string.buy_per_month)
                    } else {
                        val monthly = allSkus.find { it.sku == "video.reface.apA.bro_monthly_699" }!!
                        val weekly = allSkus.find { it.sku == "video.reface.apA.bro_weekly_399" }!!
                        skuDetails.add(monthly)
                        skuDetails.add(weekly)

                        val monthlyMicros = monthly.priceAmountMicros
                        val weeklyMicros = weekly.priceAmountMicros

                        // Example: weeklyMicros 1_400_000 gives 200_000 per day, times 30 is
                        // 6_000_000 micros, which is 6.0 per month.
                        val monthlyChargeForOneWeekly = weekly.priceAmountMicros / 7.0
                        val monthlyPriceForWeekly = monthlyChargeForOneWeekly * 30 / 1_000_000

                        // Example: monthly 4_000_000 against weekly 1_400_000 gives 1 - 4/6, so
                        // 33.3, shown as 33. A monthly offer dearer than 30 days of weekly gives a
                        // negative value.
                        val percentSaved =
                            100 * (1 - (monthlyMicros / (weeklyMicros / 7.0 * 30)))

                        findViewById<TextView>(R.id.period1).text =
                            getString(R.string.buy_1_month)
                        findViewById<TextView>(R.id.price1).text = monthly.price
                        findViewById<TextView>(R.id.hint1).text =
                            getString(R.string.buy_per_month)

                        findViewById<TextView>(R.id.savePerc).text =
                            getString(R.string.buy_save_perc, percentSaved.toInt())

                        findViewById<TextView>(R.id.period2).text =
                            getString(R.string.buy_1_week)
                        findViewById<TextView>(R.id.price2).text = weekly.price
                        findViewById<TextView>(R.id.hint2).text = getString(
                            R.string.buy_per_month_price,
                            formatPrice(monthlyPriceForWeekly, weekly.priceCurrencyCode)
                        )
                    }
                    // The indices passed here are 0 and 1, while currentPlan and updateSelector
                    // use 1 and 2.
                    findViewById<LinearLayout>(R.id.plan1).setOnClickListener(PlanSelectListener(0, this))

                    findViewById<LinearLayout>(R.id.plan2).setOnClickListener(PlanSelectListener(1, this))

                    findViewById<MaterialButton>(R.id.buttonBuy)
                        .setOnClickListener {
                            // A second tap before a reset is ignored. The progress group is shown
                            // again to cover the billing flow.
                            if (!billingFlowLaunched) {
                                billingFlowLaunched = true
                                findViewById<Group>(R.id.progressElements)
                                    .visibility =
                                    View.VISIBLE

                                // currentPlan 1 maps to index 0 (the plan1 offer) and 2 maps to
                                // index 1. Any other value would fall outside the two-element
                                // list.
                                val selectedSkuDetails = skuDetails[currentPlan - 1]

                                analyticsDelegate.defaults.logEvent(
                                    "subscribe_button_tap",
                                    buildEventParams(arrayOf(selectedSkuDetails.sku))
                                )

                                // The purchase is tagged with the source extra and the mapped
                                // screen type, so it matches the analytics parameters.
                                refaceApp().billing.initiatePurchaseFlow(
                                    this,
                                    selectedSkuDetails,
                                    intent.getStringExtra("SOURCE_EXTRA"),
                                    screenId.toScreenType()
                                )
                            }
                        }
                } else if (result is LiveResult.Failure) {
                    // Failure is only reported. The progress group stays as it was, and the screen
                    // stays open.
                    sentryError(
                        this.javaClass.simpleName,
                        "error loading sku details and check if trial used",
                        result.exception!!
                    )
                }
            }
        )

        // Only the two named events are handled, and any other string or null is ignored. Both
        // reset the tap guard so the user can try again.
        model.billingEvents.observe(
            this,
            Observer {
                it?.also { billingEvent ->
                    when (billingEvent) {
                        "onPurchaseCancelled" -> {
                            billingFlowLaunched = false

                            // The BuyProgressHider is posted to the Group's message queue rather
                            // than run inline.
                            findViewById<Group>(R.id.progressElements)
                                .post(BuyProgressHider(0, this))
                        }
                        "onPurchaseError" -> {
                            billingFlowLaunched = false

                            findViewById<Group>(R.id.progressElements)
                                .post(BuyProgressHider(1, this))
                            this.dialogOk(R.string.dialog_oops, R.string.buy_error_message) { }
                        }
                    }
                }
            }
        )

        // Every result clears the tap guard before it is inspected.
        model.purchaseDone.observe(
            this,
            Observer { result ->
                billingFlowLaunched = false

                if (result is LiveResult.Success) {
                    // The two checks are independent, so a purchase that is both completed and
                    // pending would finish and also show the dialog.
                    if (refaceApp().billing.broPurchased) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                    // A pending purchase leaves the screen open until the user dismisses the
                    // dialog.
                    if (refaceApp().billing.pending) {
                        this.dialogOk(
                            R.string.buy_pending_title,
                            R.string.buy_pending_message
                        ) {
                            finish()
                        }
                    }
                } else if (result is LiveResult.Failure) {
                    // Finishing without setResult leaves the default RESULT_CANCELED for the
                    // caller.
                    finish()
                }
            }
        )
    }

    override fun onResume() {
        super.onResume()

        // Playback is restarted on every resume, including the first one right after onCreate.
        findViewById<VideoView>(R.id.videoView).start()
    }

    /**
     * Before the SKU details load, the list is empty, so the event carries empty type and plan
     * lists whatever ids are passed.
     */
    private fun buildEventParams(skuIds: Array<String>): Map<String, Any?> {
        val skus = (model.skuDetailsAndHadTrial.value as? LiveResult.Success)
            ?.value
            ?.second ?: emptyList()
        return buildEventMap(
            screenId.toScreenType(),
            intent.getStringExtra("SOURCE_EXTRA"),
            skus.filter { it.sku in skuIds }
        )
    }

    /**
     * The format follows the device's default locale, with its currency replaced by the SKU's
     * code. Example: 2.0 with "USD" in a US locale gives "$2.00". Currency.getInstance throws on
     * an unknown code.
     */
    private fun formatPrice(amount: Double, currencyCode: String): String {
        val format = NumberFormat.getCurrencyInstance()
        format.currency = Currency.getInstance(currencyCode)
        return format.format(amount)
    }

    /**
     * The choice depends only on the remote "android_buy_screen_type" value, independent of the
     * intent extras that screenId consults.
     */
    private fun getShownSkuIds(): Array<String> =
        when (refaceApp().config.remoteConfig.getString("android_buy_screen_type")) {
            "weekly_monthly" -> arrayOf(
                "video.reface.apA.bro_monthly_699",
                "video.reface.apA.bro_weekly_399"
            )
            else -> arrayOf(
                "video.reface.apA.bro_annual_3999",
                "video.reface.apA.bro_monthly_699"
            )
        }

    /**
     * Plan 2 hides the savings label as INVISIBLE, keeping its space in the layout, and plan 1
     * shows it. Other values move the frame to plan2 without touching the label.
     */
    fun updateSelector(plan: Int) {
        if (plan == 2) {
            findViewById<TextView>(R.id.savePerc).visibility = View.INVISIBLE
        }

        /** animating selector box */
        TransitionManager.beginDelayedTransition(
            findViewById<ConstraintLayout>(R.id.plansContainerLayout),
            null
        )
        // Any plan other than 1 anchors the frame to plan2.
        val newParent = if (plan == 1) {
            findViewById<LinearLayout>(R.id.plan1)
        } else {
            findViewById<LinearLayout>(R.id.plan2)
        }
        val planId = newParent.id
        // The current constraints are cloned so that only the frame's left and right anchors
        // change. Both edges point at the chosen plan, so the frame matches its horizontal span.
        ConstraintSet().also { constraintSet ->
            constraintSet.clone(findViewById<ConstraintLayout>(R.id.plansContainerLayout))
            constraintSet.connect(
                findViewById<View>(R.id.planSelectorFrame).id,
                ConstraintSet.LEFT,
                planId,
                ConstraintSet.LEFT
            )
            constraintSet.connect(
                findViewById<View>(R.id.planSelectorFrame).id,
                ConstraintSet.RIGHT,
                planId,
                ConstraintSet.RIGHT
            )
            // Because beginDelayedTransition was called first, applying the new constraints
            // animates the frame instead of jumping.
            constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.plansContainerLayout))
            if (plan == 1) {
                findViewById<TextView>(R.id.savePerc).visibility =
                    View.VISIBLE
            }
        }
    }

    /**
     * Unknown ids, including configured screen ids such as those from config_id lookups, fall back
     * to the monthly/annual type.
     */
    fun String.toScreenType() =
        when (this) {
            "monthly_annual" -> "android_app_monthly_annual_1"
            "weekly_monthly" -> "android_app_monthly_weekly_1"
            else -> "android_app_monthly_annual_1"
        }
}

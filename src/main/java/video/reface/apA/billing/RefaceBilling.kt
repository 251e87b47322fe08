/*
 * Wraps BillingManager: construction starts its connection, and as its listener this class
 * republishes each callback as a BillingEvent on billingEvents. onPurchasesUpdated recomputes
 * removeAdsPurchased, pending and broPurchasedRx from the full purchase list it receives.
 * skuDetails and checkItWasTrial build a new query each time they are read or called.
 */
package video.reface.apA.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import video.reface.apA.breadcrumb

/**
 * The app's purchases: BillingManager's callbacks as BillingEvents, and what the verified purchases
 * unlock. Pro is any purchased subscription; removing ads is the one-time product.
 */
class RefaceBilling(context: Context) : BillingManager.BillingUpdatesListener {

    /**
     * A PublishSubject, so subscribers see only events emitted after they subscribe.
     */
    val billingEvents: PublishSubject<BillingEvent> = PublishSubject.create()
    /**
     * Starts at false, so broPurchased reads false until the first purchase update. New
     * subscribers get the current value at once.
     */
    val broPurchasedRx: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    val manager = BillingManager(context, this)

    /**
     * The value is non-null because the subject starts with false and only ever receives Booleans.
     */
    val broPurchased: Boolean
        get() = broPurchasedRx.value!!
    var removeAdsPurchased = false
        private set
    /**
     * True when any purchase, whatever its sku, is PENDING. A pending purchase never counts as
     * purchased.
     */
    var pending = false
        private set

    /** Subscriptions and one-time products; their details come from Play. */
    val skuDetails: Single<List<SkuDetails>>
        get() = Single.create(BillingManager.SkuDetailsSubscribe(manager, SKUS_SUBSCRIPTION, SkuType.SUBS))
            .zipWith(
                Single.create(BillingManager.SkuDetailsSubscribe(manager, RefaceProducts.SKUS_ONE_TIME.toList(), SkuType.INAPP)),
                { subs, inApp -> subs.skuDetailsList + inApp.skuDetailsList }
            )

    init {
        // Setup begins at construction. BillingSetupSuccessAction runs once the connection
        // succeeds.
        manager.mBillingClient.startConnection(
            BillingManager.ServiceConnectionListener(manager, BillingManager.BillingSetupSuccessAction(manager))
        )
    }

    /** True when a subscription with a trial was bought before. */
    fun checkItWasTrial(): Single<Boolean> =
        manager.queryPurchaseHistoryRx(SkuType.SUBS)
            .map { history -> history.any { RefaceProducts.SKUS_WITH_TRIAL.contains(it.sku) } }

    fun initiatePurchaseFlow(activity: Activity, sku: SkuDetails, previousScreen: String?, subscriptionScreenType: String) {
        // Records the sku, the previous screen and the screen type before the flow starts.
        breadcrumb("purchase flow for ${sku.sku} from $previousScreen on $subscriptionScreenType")
        BillingManager.InitiatePurchaseFlowAction(manager, sku, activity).invoke()
    }

    override fun onPurchasesUpdated(purchases: List<Purchase>) {
        // Only PURCHASED entries grant anything. For example, a PENDING weekly subscription sets
        // pending but leaves broPurchased false.
        val purchased = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        removeAdsPurchased = purchased.any { RefaceProducts.SKUS_ONE_TIME.contains(it.sku) }
        pending = purchases.any { it.purchaseState == Purchase.PurchaseState.PENDING }
        // Any purchased sku outside the one-time set counts. For example, purchased
        // [bro_weekly_299] gives true, while only the one-time product gives false.
        broPurchasedRx.onNext(purchased.any { !RefaceProducts.SKUS_ONE_TIME.contains(it.sku) })
        // The full list is always emitted first, then onPurchase only when something is purchased,
        // so listeners see them in that order.
        billingEvents.onNext(BillingEvent("onPurchasesUpdated", purchases = purchases.toList()))
        if (purchased.isNotEmpty()) billingEvents.onNext(BillingEvent("onPurchase", purchases = purchased))
    }

    override fun onPurchaseCancelled() {
        billingEvents.onNext(BillingEvent("onPurchaseCancelled"))
    }

    override fun onPurchaseError(error: BillingResult) {
        billingEvents.onNext(BillingEvent("onPurchaseError", error))
    }

    override fun onBillingClientSetupFinished() {
        billingEvents.onNext(BillingEvent("onBillingClientSetupFinished"))
    }

    companion object {
        /**
         * Used only for the SUBS details query. Entitlement checks test against the one-time set
         * instead.
         */
        val SKUS_SUBSCRIPTION = listOf(
            "video.reface.apA.bro_annual_3999",
            "video.reface.apA.bro_annual_50off_1999",
            "video.reface.apA.bro_weekly_299",
            "video.reface.apA.bro_weekly_399",
            "video.reface.apA.bro_monthly_699"
        )
    }
}

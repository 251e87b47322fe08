/*
 * Wraps a Play Billing client that is built with this object as its purchase listener, so purchase
 * results from a launched flow and from queryPurchases both pass through onPurchasesUpdated. That
 * method verifies each signature, acknowledges purchased items, appends them to the shared
 * mPurchases list and reports the outcome to BillingUpdatesListener. Small nested action classes
 * each keep a reference to the manager and do one step: launch a flow, track connection state,
 * report that setup finished, or reload owned purchases. Purchase history and SKU details are
 * exposed as RxJava Singles that fail with BillingServiceException on a non-OK code.
 */
package video.reface.apA.billing

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.FeatureType
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

import java.io.IOException

import video.reface.apA.toNiceString

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
class BillingManager(
    appContext: Context,
    var billingUpdatesListener: BillingUpdatesListener
) :
    PurchasesUpdatedListener {
    /**
     * Pending purchases are enabled, and every purchase update from the library is delivered to
     * this object's onPurchasesUpdated.
     */
    val mBillingClient: BillingClient =
        BillingClient.newBuilder(appContext).setListener(this).enablePendingPurchases().build()
    /**
     * True if billing service is connected now.
     */
    var mIsServiceConnected: Boolean = false
    /**
     * Verified purchases build up here across calls. QueryPurchasesAction clears it before a
     * reload, but a completed purchase flow only appends, and there is no deduplication by token.
     */
    val mPurchases: ArrayList<Purchase> = arrayListOf()

    /**
     * Listener to the updates that happen when purchases list was updated
     */
    interface BillingUpdatesListener {
        // Receives the manager's own mPurchases list rather than a copy, so it holds every
        // verified purchase gathered so far.
        fun onPurchasesUpdated(purchases: List<Purchase>)
        fun onPurchaseCancelled()
        fun onPurchaseError(error: BillingResult)
        fun onBillingClientSetupFinished()
    }

    /**
     * Handle a completed purchase.
     *
     * @param purchases New purchases.
     * @param result Result from BillingClient
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        val logInfo = "onPurchasesUpdated resultCode ${result.responseCode.toNiceString()} ${result.debugMessage}, purchases $purchases"

        // OK and ITEM_ALREADY_OWNED are handled the same way. Every other code returns early, so
        // the listener's onPurchasesUpdated runs only on those two.
        when (result.responseCode) {
            BillingResponseCode.OK, BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // A null list counts as empty, so an OK result with no purchases still notifies
                // the listener with the existing mPurchases.
                for (purchase in purchases ?: emptyList()) {
                    // First handle the purchase itself (to make sure we do that without errors)
                    if (BASE_64_ENCODED_PUBLIC_KEY.contains("CONSTRUCT_YOUR")) {
                        throw RuntimeException("Please update your app's public key at: BASE_64_ENCODED_PUBLIC_KEY")
                    }
                    // If verifyPurchase throws IOException, this stays false and the purchase is
                    // skipped just like one with a bad signature.
                    var isVerified = false
                    try {
                        isVerified = Security.verifyPurchase(
                            BASE_64_ENCODED_PUBLIC_KEY,
                            purchase.originalJson,
                            purchase.signature
                        )
                    } catch (e: IOException) {
                        val error = "Got an exception trying to validate a purchase: $e"
                    }
                    if (!isVerified) {
                        val warning = "Got a purchase: $purchase; but signature is bad. Skipping..."
                        // A rejected purchase is neither acknowledged nor added to mPurchases.
                        continue
                    }
                    val info = "Got a verified purchase: $purchase"

                    // Then try to acknowledge if needed
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        if (!purchase.isAcknowledged) {
                            val params = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                                .build()
                            // Acknowledgement is asynchronous and its result is not awaited, so
                            // the listener can be notified before it completes. A non-OK response
                            // is only formatted.
                            mBillingClient.acknowledgePurchase(params) { res ->
                                if (res.responseCode != BillingResponseCode.OK) {
                                    res.responseCode.toNiceString()
                                }
                            }
                        }
                    } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                        // Pending purchases are not acknowledged here
                    }

                    mPurchases.add(purchase)
                }
            }
            BillingResponseCode.USER_CANCELED -> {
                billingUpdatesListener.onPurchaseCancelled()
                return
            }
            else -> {
                result.responseCode.toNiceString()
                billingUpdatesListener.onPurchaseError(result)
                return
            }
        }
        // For example, if a flow returns two purchases and one has a bad signature, mPurchases
        // gains one entry and the listener receives the whole accumulated list.
        billingUpdatesListener.onPurchasesUpdated(mPurchases)
    }

    /**
     * Reads the owned purchases again; the result arrives through onPurchasesUpdated.
     */
    fun queryPurchases() = QueryPurchasesAction(this).invoke()

    // Queries the purchase history for the given item type
    fun queryPurchaseHistoryRx(@SkuType itemType: String): Single<List<PurchaseHistoryRecord>> {
        // The callback ends the Single exactly once, with success or with a
        // BillingServiceException built from the result.
        return Single.create { emitter ->
            mBillingClient.queryPurchaseHistoryAsync(
                itemType
            ) { result, purchases ->
                val logInfo = "queryPurchaseHistoryAsync ${result.responseCode.toNiceString()} ${result.debugMessage} $purchases"
                if (result.responseCode != BillingResponseCode.OK) {
                    val exception = BillingServiceException(result)
                    emitter.onError(exception)
                } else {
                    // A null history with an OK code becomes an empty list instead of an error.
                    emitter.onSuccess(purchases ?: emptyList())
                }
            }
        }
    }

    /**
     * Starts the Play purchase screen for one SKU. The outcome is not returned here; it arrives
     * later through onPurchasesUpdated.
     */
    class InitiatePurchaseFlowAction(
        private val manager: BillingManager,
        private val sku: SkuDetails,
        private val activity: Activity
    ) : () -> Unit {

        override fun invoke() {
            val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(sku)
                .build()
            manager.mBillingClient.launchBillingFlow(activity, flowParams)
        }
    }

    /**
     * Passed to the billing client as its connection callback. It keeps mIsServiceConnected
     * current and runs the given action after a successful setup.
     */
    class ServiceConnectionListener(
        private val manager: BillingManager,
        private val executeOnSuccess: () -> Unit
    ) : BillingClientStateListener {
        override fun onBillingServiceDisconnected() {
            manager.mIsServiceConnected = false
        }

        /**
         * A non-OK setup leaves the flag unchanged and does not run executeOnSuccess.
         */
        override fun onBillingSetupFinished(result: BillingResult) {
            if (result.responseCode == BillingResponseCode.OK) {
                manager.mIsServiceConnected = true
                executeOnSuccess()
            }
        }
    }

    /**
     * A ready-made callback for ServiceConnectionListener that forwards successful setup to the
     * updates listener.
     */
    class BillingSetupSuccessAction(private val manager: BillingManager) : () -> Unit {
        override fun invoke() {
            manager.billingUpdatesListener.onBillingClientSetupFinished()
        }
    }

    /**
     * Reads owned in-app purchases, plus subscriptions when the device supports them,
     * synchronously from the client's cache. It then feeds the combined list through
     * onPurchasesUpdated.
     */
    class QueryPurchasesAction(private val manager: BillingManager) : () -> Unit {

        override fun invoke() {
            val result = manager.mBillingClient.queryPurchases(SkuType.INAPP)
            val purchasesList = result.purchasesList
            // A null list becomes an empty mutable list so that subscription purchases can still
            // be appended.
            val purchases: MutableList<Purchase> = if (purchasesList != null) {
                purchasesList.toMutableList()
            } else {
                arrayListOf()
            }

            // If there are subscriptions supported, we add subscription rows as well
            val subResult = manager.mBillingClient.isFeatureSupported(FeatureType.SUBSCRIPTIONS)
            if (subResult.responseCode != BillingResponseCode.OK) {
                subResult.responseCode.toNiceString()
            }

            // Subscriptions are queried only when the feature check returns OK.
            if (subResult.responseCode == BillingResponseCode.OK) {
                val subsResult = manager.mBillingClient.queryPurchases(SkuType.SUBS)
                if (subsResult.purchasesList != null) {
                    val logInfo = "Querying subscriptions result code: ${subsResult.billingResult.responseCode} res: ${subsResult.purchasesList?.size}"
                }

                // Subscription purchases are added only when their own query succeeds with a list.
                // A failed subscription query does not block the in-app results.
                if (subsResult.billingResult.responseCode == BillingResponseCode.OK) {
                    if (subsResult.purchasesList != null) {
                        purchases.addAll(subsResult.purchasesList!!)
                    }
                } else {
                    subsResult.billingResult.responseCode.toNiceString()
                }
            } else if (result.billingResult.responseCode != BillingResponseCode.OK) {
                result.billingResult.responseCode.toNiceString()
            }

            // Whether anything is published depends on the in-app result alone. For example,
            // in-app OK with one purchase and subscriptions OK with two gives three purchases. An
            // in-app failure publishes nothing, even if subscriptions succeeded.
            val billingResult = result.billingResult
            if (billingResult.responseCode != BillingResponseCode.OK) {
                billingResult.responseCode.toNiceString()
            } else {
                // Clearing first makes a reload replace mPurchases instead of appending duplicates
                // of purchases already held.
                manager.mPurchases.clear()
                manager.onPurchasesUpdated(billingResult, purchases)
            }
        }
    }

    /**
     * Emits the SKU details for the given IDs and item type, or fails with BillingServiceException
     * when the response code is not OK.
     */
    class SkuDetailsSubscribe(
        private val manager: BillingManager,
        private val skuList: List<String>,
        private val itemType: String?) : SingleOnSubscribe<SkuDetailsResponse> {
        override fun subscribe(emitter: SingleEmitter<SkuDetailsResponse>) {
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(itemType)
                .build()

            manager.mBillingClient.querySkuDetailsAsync(params) { result, details ->
                val logInfo = "querySkuDetailsAsync ${result.responseCode.toNiceString()} ${result.debugMessage} $details"
                if (result.responseCode != BillingResponseCode.OK) {
                    val exception = BillingServiceException(result)
                    emitter.onError(exception)
                } else {
                    details?.let {
                        emitter.onSuccess(
                            SkuDetailsResponse(
                                result,
                                details
                            )
                        )
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Holds the class's simple name, BillingManager.
         */
        val TAG: String = BillingManager::class.java.simpleName

        private const val BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY"
    }
}

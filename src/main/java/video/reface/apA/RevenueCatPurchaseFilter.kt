/*
 * Passes only billing events with action onPurchase, which RefaceApp forwards to
 * PurchaseSyncConsumer.
 */
package video.reface.apA

import io.reactivex.functions.Predicate
import video.reface.apA.billing.BillingEvent

object RevenueCatPurchaseFilter : Predicate<BillingEvent> {
    override fun test(t: BillingEvent): Boolean {
        return t.action == "onPurchase"
    }
}

/*
 * Passes only billing events whose action is onBillingClientSetupFinished, letting setup
 * completion trigger purchase sync.
 */
package video.reface.apA

import io.reactivex.functions.Predicate
import video.reface.apA.billing.BillingEvent

object BillingSetupFinishedFilter : Predicate<BillingEvent> {
    override fun test(t: BillingEvent): Boolean {
        return t.action == "onBillingClientSetupFinished"
    }
}

/*
 * Maps every billing event to true, so it merges with foreground flags.
 */
package video.reface.apA

import io.reactivex.functions.Function
import video.reface.apA.billing.BillingEvent

object TrueMapper : Function<BillingEvent, Boolean> {
    override fun apply(t: BillingEvent): Boolean? {
        return true
    }
}

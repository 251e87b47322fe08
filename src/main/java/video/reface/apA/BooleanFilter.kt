/*
 * Rx predicate that passes true values and drops false ones.
 */
package video.reface.apA

import io.reactivex.functions.Predicate

object BooleanFilter : Predicate<Boolean> {
    override fun test(value: Boolean): Boolean {
        return value
    }
}

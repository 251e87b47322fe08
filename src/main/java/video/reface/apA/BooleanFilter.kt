package video.reface.apA

import io.reactivex.functions.Predicate

/**
 * Passes true values through and drops false ones.
 */
object BooleanFilter : Predicate<Boolean> {
    override fun test(t: Boolean): Boolean {
        return t
    }
}

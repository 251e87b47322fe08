/*
 * Passes only indices other than -1, the not-found result.
 */
package video.reface.apA.home

import io.reactivex.functions.Predicate

object IndexFoundFilter : Predicate<Int> {
    override fun test(index: Int) = index != -1
}

/*
 * Passes only Success results and drops Loading, Failure and any other state.
 */
package video.reface.apA.home

import io.reactivex.functions.Predicate
import video.reface.apA.util.LiveResult

object SuccessResultFilter : Predicate<LiveResult<*>> {
    override fun test(result: LiveResult<*>) = result is LiveResult.Success
}

/*
 * Rx filter passing only LiveResult values of the Success subtype.
 */
package video.reface.apA

import video.reface.apA.util.LiveResult

object IsSuccessResult : io.reactivex.functions.Predicate<LiveResult<*>> {
    override fun test(result: LiveResult<*>): Boolean = result is LiveResult.Success
}

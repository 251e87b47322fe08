/*
 * Extracts a Success result's list; other results throw ClassCastException, so filter them out
 * first.
 */
package video.reface.apA

import video.reface.apA.util.LiveResult

object SuccessResultList : io.reactivex.functions.Function<LiveResult<List<Any>>, List<Any>> {
    override fun apply(result: LiveResult<List<Any>>): List<Any> =
        (result as LiveResult.Success).value
}

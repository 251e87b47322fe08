/*
 * Casts a result to Success; any other result type throws ClassCastException.
 */
package video.reface.apA.home

import io.reactivex.functions.Function
import video.reface.apA.util.LiveResult

object SuccessCastMapper : Function<LiveResult<*>, LiveResult.Success<*>> {
    override fun apply(result: LiveResult<*>) = result as LiveResult.Success<*>
}

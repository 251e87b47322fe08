/*
 * Returns a Success value as a tab list; the cast does not check the element type.
 */
package video.reface.apA.home

import io.reactivex.functions.Function
import video.reface.apA.reface.entity.HomeTab
import video.reface.apA.util.LiveResult

object SuccessValueMapper : Function<LiveResult.Success<*>, List<HomeTab>> {
    override fun apply(result: LiveResult.Success<*>) = result.value as List<HomeTab>
}

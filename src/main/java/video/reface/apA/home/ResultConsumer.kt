/*
 * A side-effect consumer for the tab stream. Kind 0 logs the list size as a breadcrumb, and kind 1
 * publishes the list as a Success on the owner's tabs subject.
 */
package video.reface.apA.home

import io.reactivex.functions.Consumer
import video.reface.apA.breadcrumb
import video.reface.apA.reface.entity.HomeTab
import video.reface.apA.util.LiveResult

class ResultConsumer<T>(
    private val kind: Int,
    private val owner: HomeRepository
) : Consumer<T> {
    override fun accept(t: T) {
        if (kind == 0) {
            val value = t as List<*>
            owner.breadcrumb("loaded home modules ${value.size}")
            return
        }
        if (kind != 1) {
            throw NullPointerException()
        }
        val value = t as List<HomeTab>
        owner.tabs.onNext(LiveResult.Success(value))
    }
}

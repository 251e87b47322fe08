/*
 * Maps loaded tab content to its list of home modules, whose entries may be null.
 */
package video.reface.apA.home

import io.reactivex.functions.Function
import video.reface.apA.reface.entity.IHomeContent as HomeModule
import video.reface.apA.reface.entity.HomeTabContent

object LoadTabContentMapper : Function<HomeTabContent, List<HomeModule?>> {
    override fun apply(tabContent: HomeTabContent) = tabContent.content
}

/*
 * Finds the index of the first tab whose slug matches, or -1 when none does.
 */
package video.reface.apA.home

import io.reactivex.functions.Function
import video.reface.apA.reface.entity.HomeTab

class SlugIndexMapper constructor(
    private val slug: String?
) : Function<List<HomeTab>, Int> {
    override fun apply(tabs: List<HomeTab>) = tabs.indexOfFirst { it.slug == slug }
}

/*
 * Feeds ViewPager2 with pages built from registered fragment classes, keeping a parallel list of
 * tab titles.
 */
package video.reface.apA.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class TabAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {
    /**
     * Each class needs a public no-argument constructor, since createFragment calls newInstance()
     * on it.
     */
    private val fragmentsClasses = mutableListOf<Class<out Fragment>>()
    val titles = mutableListOf<String>()

    /** Adds a page; its tab title is at the same position in titles. */
    fun add(fragmentClass: Class<out Fragment>, title: String) {
        fragmentsClasses.add(fragmentClass)
        titles.add(title)
    }

    /**
     * Builds a fresh instance each time the pager asks.
     */
    override fun createFragment(position: Int): Fragment =
        fragmentsClasses[position].newInstance()

    override fun getItemCount(): Int = fragmentsClasses.size
}

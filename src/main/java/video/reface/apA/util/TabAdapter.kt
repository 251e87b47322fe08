package video.reface.apA.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class TabAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {
    private val fragmentsClasses = mutableListOf<Class<out Fragment>>()
    private val titles = mutableListOf<String>()
    override fun createFragment(position: Int): Fragment =
        fragmentsClasses[position].newInstance()

    /**
     * Page count and positions follow fragmentsClasses only.
     */
    override fun getItemCount(): Int = fragmentsClasses.size
}

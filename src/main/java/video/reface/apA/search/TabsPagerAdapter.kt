/*
 * Supplies the two search-history tabs: position 0 shows the Tenor history and position 1 the
 * Reface history, and only the visible page's fragment is resumed.
 */
package video.reface.apA.search

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class TabsPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm,
        BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(i: Int): Fragment {
        return when (i) {
            0 -> TenorSearchHistoryFragment()
            1 -> RefaceSearchHistoryFragment()
            else -> RefaceSearchHistoryFragment()
        }
    }

    override fun getCount(): Int {
        return 2
    }

}

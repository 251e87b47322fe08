/*
 * Lets subclasses implement only tab selection; reselection and unselection do nothing.
 */
package video.reface.apA.util

import com.google.android.material.tabs.TabLayout

abstract class SimpleOnTabSelectedListener : TabLayout.OnTabSelectedListener {
    override fun onTabReselected(tab: TabLayout.Tab) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }
}

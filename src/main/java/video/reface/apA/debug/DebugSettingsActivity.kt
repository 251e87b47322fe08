/*
 * Hosts the debug settings screen: a ViewPager2 whose pages come from a TabAdapter, linked to a
 * tab strip so each tab shows the title registered for its page. Only the faces debug page is
 * added.
 */
package video.reface.apA.debug

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import video.reface.apA.R
import video.reface.apA.debug.faces.DebugFacesFragment
import video.reface.apA.util.TabAdapter

class DebugSettingsActivity : AppCompatActivity(R.layout.activity_debug_settings) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adapter = TabAdapter(supportFragmentManager, lifecycle).apply {
            add(DebugFacesFragment::class.java, getString(R.string.debug_title_faces))
        }
        // The adapter must be set before attach(), because TabLayoutMediator reads the pager's
        // adapter to create its tabs.
        findViewById<ViewPager2>(R.id.debugSettingsViewPager).adapter = adapter
        TabLayoutMediator(
            findViewById(R.id.debugSettingsTabLayout),
            findViewById(R.id.debugSettingsViewPager)
        ) { tab, position ->
            tab.text = adapter.titles[position]
        }.attach()
    }
}

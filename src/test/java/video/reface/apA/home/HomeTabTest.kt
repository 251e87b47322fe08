package video.reface.apA.home

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.facebook.drawee.view.SimpleDraweeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import video.reface.apA.BackendTest
import video.reface.apA.R
import video.reface.apA.Screens
import video.reface.apA.data.Gif
import video.reface.apA.data.Image
import video.reface.apA.facechooser.FaceChooserDialog
import video.reface.apA.home.tab.HomeTabFragment
import video.reface.apA.swap.ImageSwapPrepareActivity
import video.reface.apA.swap.SwapPrepareActivity

/** A home tab page and what its items open. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class HomeTabTest : BackendTest() {

    private lateinit var home: HomeActivity

    /** Home from the launcher, showing the tab [title] once its page has loaded past the skeleton. */
    private fun page(title: String): RecyclerView {
        app.prefs.isFirstAppRun = false
        home = Robolectric.buildActivity(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        val tabs = home.findViewById<TabLayout>(R.id.homeTabLayout)
        Screens.await(what = "tabs") { tabs.getTabAt(1) }.let { if (title == "Pictures") it.select() }
        return Screens.await(what = "$title page") {
            home.supportFragmentManager.fragments.filterIsInstance<HomeTabFragment>().find { it.tab.title == title }
                ?.view?.findViewById<RecyclerView>(R.id.homeTabRecyclerView)?.takeIf { it.adapter!!.itemCount > 1 && it.childCount > 0 }
        }
    }

    /** The views in [recycler] that hold a view with [id]. */
    private fun rows(recycler: RecyclerView, id: Int) = (0 until recycler.childCount).map { recycler.getChildAt(it) }.filter { it.findViewById<View>(id) != null }

    /** Scrolls down a screen, past the promo. */
    private fun RecyclerView.scrollDown() = apply { scrollBy(0, height); Screens.idle() }

    /** The first collection's list (looked up anew: an update may replace it). */
    private fun RecyclerView.collection() = findViewById<RecyclerView>(R.id.itemHomeCollectionRecycler)

    /** The pictures a collection shows (a loader item shows a spinner instead). */
    private fun RecyclerView.pictures() = (0 until childCount).map { getChildAt(it) }.filterIsInstance<SimpleDraweeView>()

    /** A finger drags down the screen from near its top. */
    private fun pull(view: View) {
        val start = SystemClock.uptimeMillis()
        fun send(action: Int, y: Int) = view.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, view.width / 2f, y.toFloat(), 0))
        send(MotionEvent.ACTION_DOWN, 100)
        for (y in 1..20) send(MotionEvent.ACTION_MOVE, 100 + y * 50)
        send(MotionEvent.ACTION_UP, 1100)
    }

    @Test
    fun pageShowsPromoBannerAndACollectionThatPagesIn() {
        val page = page("Trending")
        assertEquals(1, rows(page, R.id.itemHomePromoImage).size)
        // Pull to refresh (the list is at its top): the tab's content loads again, then the spinner stops.
        val refresh = page.parent as SwipeRefreshLayout
        pull(refresh)
        assertTrue(refresh.isRefreshing)
        // The layout calls its listener when the spinner's animation ends, which needs drawn frames: called here.
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        Screens.await(what = "reload") { refresh.takeIf { !it.isRefreshing } }

        page.scrollDown()
        assertEquals(1, rows(page, R.id.itemHomeBannerImage).size)
        assertTrue("Reactions" in Screens.visibleTexts())
        // The tab brings the collection's first page (2 GIFs); its loader item fetches the next one.
        Screens.await(what = "next page") { page.collection().takeIf { it.pictures().size == 3 && it.childCount == 3 } }
    }

    @Test
    fun tappingAGifOrABannerOpensItsScreen() {
        val page = page("Trending").scrollDown()
        // The GIF of the second page, once it is there.
        Screens.await(what = "gifs") { page.collection().pictures().getOrNull(2) }.performClick()
        val swap = shadowOf(home).nextStartedActivity
        assertEquals(SwapPrepareActivity::class.java.name, swap.component!!.className)
        assertEquals("g3", swap.getParcelableExtra<Gif>("video.reface.apA.GIF")!!.video_id)
        val prepare = Robolectric.buildActivity(SwapPrepareActivity::class.java, swap).setup().get()
        assertEquals("Reactions", prepare.eventParams!!.gifCategoryTitle)
        assertEquals(listOf("g3-0"), prepare.swapMap.keys.toList())

        rows(page, R.id.itemHomeBannerImage).single().performClick()
        val link = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals(Uri.parse("faceswap://subscription/pro"), link.data)
        assertEquals("home_page_banner", link.getStringExtra("SOURCE_EXTRA"))
    }

    @Test
    fun tappingAPromoWithNoFaceOpensTheFaceChooser() {
        rows(page("Trending"), R.id.itemHomePromoImage).single().performClick()
        val chooser = Screens.await(what = "face chooser") { home.supportFragmentManager.fragments.filterIsInstance<FaceChooserDialog>().firstOrNull() }
        assertTrue(chooser.dialog!!.isShowing)
        val args = chooser.requireArguments()
        assertEquals("", args.getString("highlight_face_id"))
        assertEquals(app.config.faceVersions.promo, args.getString("target_version"))
        assertEquals("homepage_Trending", chooser.eventData["promo_source"])
        // Once a face is chosen the promo goes on: its callback waits in the activity.
        assertTrue(home.callbackRegistry.registry.containsKey(args.getString("callback_id")))
    }

    @Test
    fun tappingAnImageOpensTheImageSwapScreen() {
        val page = page("Pictures")
        Screens.await(what = "images") { page.collection().pictures().firstOrNull() }.performClick()
        val swap = shadowOf(home).nextStartedActivity
        assertEquals(ImageSwapPrepareActivity::class.java.name, swap.component!!.className)
        assertEquals("i11", swap.getParcelableExtra<Image>("video.reface.apA.IMAGE")!!.imageId)
        val prepare = Robolectric.buildActivity(ImageSwapPrepareActivity::class.java, swap).setup().get()
        assertFalse(prepare.isFinishing)
        assertEquals("homepage_Pictures", prepare.imageEventData.imageSource)
    }
}

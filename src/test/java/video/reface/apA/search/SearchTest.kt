package video.reface.apA.search

import android.text.Spanned
import android.view.KeyEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import video.reface.apA.BackendTest
import video.reface.apA.R
import video.reface.apA.Screens
import video.reface.apA.addgif.UserGif
import video.reface.apA.addgif.UserGifPrepareActivity
import video.reface.apA.analytics.data.GifEventData
import video.reface.apA.grid.GifAdapter
import video.reface.apA.grid.SearchResultsFragment
import video.reface.apA.grid.TenorGifAdapter
import video.reface.apA.grid.TenorSearchResultsFragment
import video.reface.apA.home.HomeActivity
import video.reface.apA.swap.SwapPrepareActivity
import video.reface.apA.util.LiveResult

/** The search screens, from the launcher and the navigation widget's Search button. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SearchTest : BackendTest() {
    /** The server's Tenor GIFs in its order: trending lists them all, page after page. */
    private val tenor = (9001..9030).map { "$it" }
    private val cats = (9005..9030).map { "$it" }

    private lateinit var search: SearchActivity

    /** The search screen as the home's Search button opens it, on its trending grid. */
    private fun search(): RecyclerView {
        app.prefs.isFirstAppRun = false
        val home = Robolectric.buildActivity(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        home.findViewById<View>(R.id.iconSearch).performClick()
        search = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        return search.findViewById(R.id.trendingGifs)
    }

    /** The ids a Tenor grid shows once it has settled (it pages in while its end is on screen). */
    private fun ids(grid: RecyclerView): List<String> {
        var last = emptyList<String>()
        var same = 0
        return Screens.await(what = "grid") {
            val now = (grid.adapter as TenorGifAdapter).gifs.map { it.id }
            same = if (now == last && now.isNotEmpty()) same + 1 else 0
            last = now
            Thread.sleep(20)
            now.takeIf { same > 20 }
        }
    }

    /** Taps the grid's cell of the Tenor GIF [id]. */
    private fun tap(grid: RecyclerView, id: String) {
        val gifs = (grid.adapter as TenorGifAdapter).gifs
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { gifs[grid.getChildAdapterPosition(it)].id == id }.performClick()
        Screens.idle()
    }

    /** Focuses the search field, which opens the search by tag, on tab [tab] (0: GIFs, 1: templates). */
    private fun searchField(tab: Int): AutoCompleteTextView {
        search.findViewById<View>(R.id.actv)?.requestFocus()
        Screens.idle()
        val fragment = search.supportFragmentManager.fragments.filterIsInstance<SearchByTagFragment>().single()
        // The templates tab filters the app's tags, which load as the screen opens.
        Screens.await(what = "app tags") { ViewModelProvider(fragment)[SearchViewModel::class.java].refaceTagsList.value }
        fragment.requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(tab)!!.select()
        Screens.idle()
        return fragment.requireView().findViewById(R.id.autoCompleteTextView)
    }

    /** Types [text] and waits for the dropdown's items. */
    private fun type(field: AutoCompleteTextView, text: String, items: List<String>) {
        field.setText(text)
        Screens.await(what = "suggestions $items") { (0 until field.adapter.count).map { field.adapter.getItem(it) }.takeIf { it == items } }
    }

    /** Picks the dropdown's item [item], as a tap on it does. */
    private fun choose(field: AutoCompleteTextView, item: String) {
        val list = ListView(field.context).apply { adapter = field.adapter }
        val i = (0 until field.adapter.count).first { field.adapter.getItem(it) == item }
        field.onItemClickListener.onItemClick(list, null, i, i.toLong())
        Screens.idle()
    }

    /** Searches the typed text with the keyboard's Enter key. */
    private fun enter(field: AutoCompleteTextView, text: String) {
        field.setText(text)
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        Screens.idle()
    }

    private inline fun <reified T> fragment(): T = Screens.await(what = T::class.java.simpleName) {
        search.supportFragmentManager.fragments.filterIsInstance<T>().singleOrNull()
    }

    /** From the launcher: the search field on tab [tab], [text] typed and its one suggestion [item] chosen; the results' grid. */
    private inline fun <reified T : Fragment> results(tab: Int, text: String, item: String): RecyclerView {
        search()
        val field = searchField(tab)
        type(field, text, listOf(item))
        choose(field, item)
        return fragment<T>().requireView().findViewById(R.id.videosByTag)
    }

    private fun texts(layout: Int) = search.findViewById<LinearLayout>(layout).let { l -> (0 until l.childCount).map { "${l.getChildAt(it).findViewById<TextView>(R.id.listItem).text}" } }

    @Test
    fun trendingPagesInAsItScrollsAndRefreshes() {
        val grid = search()
        // The scroll listener asks for the next page on every move at the end, so a page may come twice: the GIFs come
        // in the server's order.
        val first = ids(grid).distinct()
        assertEquals(tenor.take(2), first.take(2))
        grid.scrollBy(0, grid.computeVerticalScrollRange())
        val more = ids(grid).distinct()
        assertTrue(more.size > first.size)
        assertEquals(more.sorted(), more)

        val refresh = search.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        refresh.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The first page again, in place of what was shown.
        val again = ids(grid)
        assertEquals(tenor.take(2), again.take(2))
        assertEquals(1, again.count { it == "9001" })
        assertFalse(refresh.isRefreshing)
    }

    @Test
    fun searchFieldSuggestsTenorTermsAndAppTagsAndKeepsHistory() {
        search()
        // A row of the app's tags drawn before any search shows no highlight.
        var field = searchField(1)
        val row = field.adapter.getView(0, null, ListView(field.context)).findViewById<TextView>(R.id.listItem).text
        assertTrue(row !is Spanned || row.getSpans(0, row.length, Any::class.java).isEmpty())
        field = searchField(0)
        // No history yet: the hint shows.
        assertTrue(search.findViewById<View>(R.id.tryHF).isShown)
        type(field, "ha", listOf("happy", "happy birthday"))
        // A letter deleted keeps the clear button and brings the shorter text's suggestions.
        val model = ViewModelProvider(fragment<SearchByTagFragment>())[SearchViewModel::class.java]
        field.text.append("x")
        Screens.await(what = "no suggestions") { (model.tenorTagsSuggestion.value as? LiveResult.Success)?.value?.takeIf { it.isEmpty() } }
        field.text.delete(2, 3)
        Screens.await(what = "suggestions again") { (0 until field.adapter.count).map { field.adapter.getItem(it) }.takeIf { it == listOf("happy", "happy birthday") } }
        assertTrue(search.findViewById<View>(R.id.clearButton).isShown)
        // The app's tags, filtered by the same text.
        search.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        Screens.idle()
        Screens.await(what = "app tags") { (0 until field.adapter.count).map { field.adapter.getItem(it) }.takeIf { it == listOf("happy") } }

        enter(field, "sad")
        fragment<SearchResultsFragment>().requireView().findViewById<View>(R.id.buttonBack).performClick()
        Screens.idle()
        field = searchField(0)
        choose(field.also { type(it, "birth", listOf("happy birthday")) }, "happy birthday")
        fragment<TenorSearchResultsFragment>().requireView().findViewById<View>(R.id.buttonBack).performClick()
        Screens.idle()
        // The field keeps the last search; clearing it shows the history of each tab.
        searchField(0).also { search.findViewById<View>(R.id.clearButton).performClick() }
        assertEquals(listOf("happy birthday"), texts(R.id.recentTagsTenor))
        assertEquals(listOf("sad"), texts(R.id.recentTagsReflect))
        assertTrue(search.findViewById<View>(R.id.recentTitle).isShown && !search.findViewById<View>(R.id.tryHF).isShown)
        // A past search runs again.
        (search.findViewById<LinearLayout>(R.id.recentTagsReflect).getChildAt(0)).performClick()
        Screens.idle()
        assertEquals("sad", fragment<SearchResultsFragment>().resultsTag)
    }

    @Test
    fun appTagResultsOpenTheSwapScreen() {
        val grid = results<SearchResultsFragment>(1, "an", "dance")
        Screens.await(what = "tag's GIFs") { (grid.adapter as GifAdapter).gifs.map { it.video_id }.takeIf { it == listOf("g1", "g4") && grid.childCount == 2 } }
        assertEquals("dance", search.findViewById<TextView>(R.id.tagName).text.toString())
        Screens.await(30_000, "GIFs drawn") { (0..1).all { (grid.getChildAt(it) as SimpleDraweeView).hierarchy.hasImage() }.takeIf { it } }
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(search).nextStartedActivity
        assertEquals(SwapPrepareActivity::class.java.name, intent.component!!.className)
        assertEquals("dance", intent.getParcelableExtra<GifEventData>("GIF_EVENT_DATA")!!.searchQuery)
        val prepare = Robolectric.buildActivity(SwapPrepareActivity::class.java, intent).setup().get()
        assertEquals("g4", prepare.gif.video_id)
    }

    @Test
    fun tenorTagResultsPageIn() {
        val grid = results<TenorSearchResultsFragment>(0, "ca", "cat")
        assertEquals(cats.take(25), ids(grid))
        // The end of the list brings the last page, and nothing after it.
        grid.scrollBy(0, grid.computeVerticalScrollRange())
        assertEquals(cats, ids(grid))
        grid.scrollBy(0, grid.computeVerticalScrollRange())
        assertEquals(cats, ids(grid))
    }

    @Test
    fun tenorGifWithAFaceOpensTheGifScreenAndOneWithoutShowsTheNoFaceDialog() {
        val grid = search()
        ids(grid)
        tap(grid, "9001")
        assertTrue(search.findViewById<View>(R.id.vail).isShown)
        val intent = Screens.await(30_000, "the GIF screen") { shadowOf(search).nextStartedActivity }
        assertEquals(UserGifPrepareActivity::class.java.name, intent.component!!.className)
        val gif = intent.getParcelableExtra<UserGif>("USER_GIF")!!
        assertEquals(listOf(180, 180, 1), listOf(gif.width, gif.height, gif.persons.size))
        assertEquals("trending_gifs", intent.getParcelableExtra<GifEventData>("GIF_EVENT_DATA")!!.gifSource)
        assertEquals("tenor", intent.getStringExtra("source"))
        assertFalse(search.findViewById<View>(R.id.vail).isShown)

        tap(grid, "9004")
        Screens.await(30_000, "no-face dialog") { Screens.visibleTexts().takeIf { app.getString(R.string.upload_gif_no_face_title) in it } }
        assertTrue(app.getString(R.string.upload_gif_no_face_message) in Screens.visibleTexts())
    }

    @Test
    fun emptyOrFailedResultsShowNoResultsAndTheErrorDialog() {
        val grid = search()
        ids(grid)
        server.failNext("add_tenor_video", 500, "busy")
        tap(grid, "9002")
        Screens.await(30_000, "error dialog") { Screens.visibleTexts().takeIf { app.getString(R.string.dialog_oops) in it } }
        ShadowDialog.getLatestDialog().dismiss()

        fun noResults() = Screens.await(30_000, "no results") { search.findViewById<View>(R.id.noResults)?.takeIf { it.isShown } }
        enter(searchField(1), "nothing")
        noResults()
        fragment<SearchResultsFragment>().requireView().findViewById<View>(R.id.buttonBack).performClick()
        Screens.idle()
        server.failNext("tenor/search", 404, "")
        enter(searchField(0), "cat")
        noResults()
    }
}

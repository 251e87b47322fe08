/*
 * Runs the search screen. One container switches between trending Tenor GIFs, tag search and two
 * kinds of result lists, and a tapped GIF opens either the swap screen or an upload of the Tenor
 * clip. The activity implements each fragment's listener, so fragments report clicks here. Every
 * screen change is a replace on searchFragmentContainer, and each one after the first is added to
 * the back stack. A Tenor tap sets tenorGifId and starts SearchViewModel.uploadTenorGif. The
 * model's uploaded LiveData then shows an overlay and spinner and, on success, opens
 * UserGifPrepareActivity.
 */
package video.reface.apA.search

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import video.reface.apA.BaseActivity
import video.reface.apA.R
import video.reface.apA.addgif.UserGifPrepareActivity
import video.reface.apA.analytics.data.GifEventData
import video.reface.apA.breadcrumb
import video.reface.apA.data.Gif
import video.reface.apA.dialogOk
import video.reface.apA.grid.GifListener
import video.reface.apA.grid.SearchResultsFragment
import video.reface.apA.grid.TenorGifListener
import video.reface.apA.grid.TenorSearchResultsFragment
import video.reface.apA.logEvent
import video.reface.apA.refaceApp
import video.reface.apA.swap.SwapPrepareActivity
import video.reface.apA.tenor.TenorGif
import video.reface.apA.util.ExceptionMapper
import video.reface.apA.util.LiveResult

class SearchActivity : BaseActivity(),
    TenorTrendingFragment.Listener,
    SearchByTagFragment.Listener,
    SearchResultsFragment.Listener,
    TenorSearchResultsFragment.Listener,
    GifListener,
    TenorGifListener,
    LifecycleObserver {

    companion object {
        @JvmField
        val TAG: String = SearchActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // model is lateinit, so it must be set here before the observer below or any click handler
        // reads it.
        model = ViewModelProvider(this).get(SearchViewModel::class.java)

        // The observer is registered before setContentView. This works because LiveData only
        // delivers once the activity is at least STARTED, and by then the layout exists for the
        // findViewById calls.
        model.uploaded.observe(
            this,
            Observer {
                when (it) {
                    is LiveResult.Loading -> {
                        // The overlay and spinner are brought to the front so they sit above
                        // whatever fragment fills the container while the upload runs.
                        findViewById<View>(R.id.vail).visibility = View.VISIBLE
                        findViewById<View>(R.id.vail).bringToFront()
                        findViewById<ProgressBar>(R.id.progressSpinner).visibility = View.VISIBLE
                        findViewById<ProgressBar>(R.id.progressSpinner).bringToFront()
                    }
                    is LiveResult.Success -> {
                        findViewById<View>(R.id.vail).visibility = View.GONE
                        findViewById<ProgressBar>(R.id.progressSpinner).visibility = View.GONE

                        // The success value is a pair of the uploaded GIF and its analytics event
                        // data, passed on unchanged as extras.
                        val (userGif, gifEventData) = it.value

                        val intent = Intent(this, UserGifPrepareActivity::class.java)
                            .putExtra("USER_GIF", userGif)
                            .putExtra("tenor_gif_id", tenorGifId)
                            .putExtra("GIF_EVENT_DATA", gifEventData)
                            .putExtra("source", "tenor")
                        startActivity(intent)
                    }
                    is LiveResult.Failure -> {
                        findViewById<View>(R.id.vail).visibility = View.GONE
                        findViewById<ProgressBar>(R.id.progressSpinner).visibility = View.GONE

                        // The empty lambda means dismissing the dialog only closes it, leaving the
                        // current fragment in place.
                        dialogOk(
                            ExceptionMapper.toTitle(it.exception),
                            ExceptionMapper.toMessage(it.exception),
                            {}
                        )
                    }
                }
            }
        )

        setContentView(R.layout.activity_search)

        // On recreation the fragment manager restores the existing stack, so adding the trending
        // fragment again would put a second copy in the container.
        if (savedInstanceState != null) {
            return
        }

        // There is no addToBackStack here, so trending is the root screen and back from it leaves
        // the activity.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.searchFragmentContainer,
                TenorTrendingFragment()
            ).commit()
    }

    override fun onBackButtonClicked() {
        // This pops one entry. For example, results go back to tag search, and tag search goes
        // back to trending.
        supportFragmentManager.popBackStack()
    }

    override fun onGifClick(view: View, gif: Gif) {
        breadcrumb(TAG, "gif clicked id ${gif.id}")

        val source = "doublicat"
        // listTag is the resultsTag of the last SearchResultsFragment the manager holds, or null
        // when there is none.
        val listTag = supportFragmentManager.fragments
            .filterIsInstance<SearchResultsFragment>()
            .lastOrNull()
            ?.resultsTag

        val gifEventData = GifEventData(gif.id.toString(), "search_reface", listTag)
        startActivity(
            Intent(this, SwapPrepareActivity::class.java)
                .putExtra("video.reface.apA.GIF", gif)
                .putExtra("GIF_EVENT_DATA", gifEventData)
                .putExtra("source", source)
        )
    }

    override fun onSearchFocused() {
        analyticsDelegate.defaults.logEvent("search_field_tap")
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.searchFragmentContainer,
                SearchByTagFragment()
            )
            .addToBackStack("SEARCH_TAG")
            .commit()
    }

    override fun onTagClicked(tag: String) {
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.searchFragmentContainer,
                SearchResultsFragment()
                    .apply { arguments = bundleOf("TAG_NAME" to tag) }
            )
            .addToBackStack("SEARCH_RESULTS")
            .commit()
    }

    override fun onTenorTagClick(tag: String) {
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.searchFragmentContainer,
                TenorSearchResultsFragment()
                    .apply { arguments = bundleOf("TRENDING_SEARCH_NAME" to tag) }
            )
            .addToBackStack("TRENDING_SEARCH_RESULTS")
            .commit()
    }

    override fun onGifClick(view: View, gif: TenorGif) {
        breadcrumb(TAG, "gif clicked id ${gif.id}")

        // Replace removes the previous fragment, so a TenorTrendingFragment is present only while
        // it fills the container. Its presence marks a tap from the trending list.
        val isTrending = supportFragmentManager.fragments
            .filterIsInstance<TenorTrendingFragment>().isNotEmpty()
        val stage = if (isTrending) "trending_gifs" else "search_tenor"
        val listTag = if (!isTrending) {
            supportFragmentManager.fragments
                .filterIsInstance<TenorSearchResultsFragment>()
                .lastOrNull()
                ?.resultsTag
        } else {
            null
        }

        val gifEventData = GifEventData(gif.id, stage, listTag)
        refaceApp().analyticsDelegate.defaults.logEvent("gif_tap", gifEventData)

        // This uses the mp4 URL of the first media entry, so an empty media list throws here.
        val videoUrl = gif.media[0].mp4.url
        val tenorId = gif.id
        // A non-numeric id falls back to 999. For example, "abc" gives 999, while "123" gives 123.
        tenorGifId = gif.id.toLongOrNull() ?: 999L

        model.uploadTenorGif(videoUrl, tenorId, gifEventData)
    }

    /**
     * Written on each Tenor tap and read by the uploaded observer when a success arrives.
     */
    var tenorGifId: Long = 999L

    lateinit var model: SearchViewModel
}

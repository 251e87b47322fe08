/*
 * Shows a paged grid of trending GIFs that can be reloaded with a swipe. The fragment observes the
 * view model's tenorGifs LiveData. On success it swaps the placeholder grid for the list and
 * appends the page to the inherited adapter; on failure it only stops the spinners. The first page
 * is requested once per view model and further pages whenever the list can no longer scroll down.
 * A refresh fetches from an empty position, clears the adapter and posts its result through the
 * same LiveData, with the view model's position carrying the next-page cursor between all these
 * calls.
 */
package video.reface.apA.search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.GridLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import io.reactivex.android.schedulers.AndroidSchedulers
import video.reface.apA.R
import video.reface.apA.disposedBy
import video.reface.apA.grid.TenorGifGridFragment
import video.reface.apA.refaceApp
import video.reface.apA.sentryError
import video.reface.apA.util.LiveResult

class TenorTrendingFragment : TenorGifGridFragment() {

    companion object {
        val TAG = TenorTrendingFragment::class.java.simpleName
    }

    /**
     * Looked up from the view on every access, so reading it while no view exists makes
     * requireView throw IllegalStateException.
     */
    override val recyclerView: RecyclerView
        get() = requireView().findViewById(R.id.trendingGifs)

    lateinit var model: TenorTrendingViewModel
    /**
     * Assigned in onAttach, which throws rather than leave it null, so it is only null before
     * attach.
     */
    var trendingGifsListener: TenorTrendingFragment.Listener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        trendingGifsListener = (context as? TenorTrendingFragment.Listener) ?: throw ClassCastException(
            "$context should implement ${TenorTrendingFragment.Listener::class.java}"
        )
    }

    interface Listener {
        fun onSearchFocused()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Owned by this fragment, so position, initialized and tenorGifs outlive view re-creation
        // within the same fragment.
        model = ViewModelProvider(this)[TenorTrendingViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_search_trending, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner, so the observer goes away with the view and a new one is
        // added each time onViewCreated runs.
        model.tenorGifs.observe(viewLifecycleOwner) { result ->
            when (result) {
                is LiveResult.Loading -> {
                    requireView().findViewById<LottieAnimationView>(R.id.bottomSpinner).visibility =
                        View.GONE
                }
                is LiveResult.Success -> {
                    // INVISIBLE hides the placeholder grid but keeps its space in the layout,
                    // while the real list is made visible.
                    requireView().findViewById<GridLayout>(R.id.trendingGifsLoading).visibility =
                        View.INVISIBLE
                    requireView().findViewById<RecyclerView>(R.id.trendingGifs).visibility = View.VISIBLE
                    requireView().findViewById<LottieAnimationView>(R.id.bottomSpinner).visibility =
                        View.GONE
                    // Appends rather than replaces, which is why a refresh must clear the adapter
                    // before posting its page.
                    adapter.addData(result.value.results)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing =
                        false
                }
                is LiveResult.Failure -> {
                    requireView().findViewById<LottieAnimationView>(R.id.bottomSpinner).visibility =
                        View.GONE
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing =
                        false
                }
            }
        }

        // Prevents the first page from being fetched again when only the view is re-created and
        // the model keeps its cursor and data.
        if (!model.initialized) {
            model.loadNextPage()
            model.initialized = true
        }

        requireView().findViewById<RecyclerView>(R.id.trendingGifs)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Reached the bottom of the list: show the spinner and fetch the next page
                    if (!recyclerView.canScrollVertically(130)) {
                        requireView().findViewById<LottieAnimationView>(R.id.bottomSpinner).visibility =
                            View.VISIBLE
                        model.loadNextPage()
                    }
                }
            })

        // The safe call skips wiring when the layout has no view with this id, and only gaining
        // focus notifies the host.
        requireView().findViewById<AutoCompleteTextView>(R.id.actv)?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                (trendingGifsListener as? TenorTrendingFragment.Listener)?.onSearchFocused()
            }
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setOnRefreshListener {
            // An empty position requests from the same start as the very first load; the returned
            // next cursor then drives later pages. The shown gifs are dropped once the first page
            // is here, since the observer appends it (an emptied list earlier would have its end
            // on screen, and the scroll listener would load the old cursor's page).
            model.refaceApp().reface.tenorTrendingGifs("")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { trendingGifs ->
                        adapter.gifs.clear()
                        adapter.notifyDataSetChanged()
                        // The cursor is updated before posting, so a scroll triggered by the new
                        // list asks for the page after this one.
                        model.position = trendingGifs.next
                        // The observer then appends this first page to the emptied adapter and
                        // stops the refresh indicator.
                        model.tenorGifs.postValue(
                            LiveResult.Success(
                                trendingGifs
                            )
                        )
                    },
                    {
                        // The error is reported and also posted as Failure, so the observer still
                        // stops the refresh indicator.
                        sentryError(
                            model.javaClass.simpleName,
                            "cannot load trending searches",
                            it
                        )
                        model.tenorGifs.postValue(
                            LiveResult.Failure(
                                it
                            )
                        )
                    }
                )
                .disposedBy(model.subs)
        }
    }
}

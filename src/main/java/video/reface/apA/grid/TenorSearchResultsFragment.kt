/*
 * Specialises the GIF grid for one search term: it inflates a layout with a back button, a title
 * and a list, reads the term from the arguments, and pages Tenor results in from a TagViewModel.
 * The model's tenorGifs LiveData drives the spinners, the empty message and analytics, while a
 * scroll listener asks the model for the next page at the bottom. Each Success is appended to the
 * adapter rather than replacing it, so pages accumulate. Back presses go to the host context's
 * Listener.
 */
package video.reface.apA.grid

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.fragment_search_results.*
import video.reface.apA.R
import video.reface.apA.refaceApp
import video.reface.apA.search.TagViewModel
import video.reface.apA.toYesNo
import video.reface.apA.util.LiveResult

class TenorSearchResultsFragment : TenorGifGridFragment() {

    companion object {
        val TAG: String = TenorSearchResultsFragment::class.java.simpleName
    }

    interface Listener {
        fun onBackButtonClicked()
    }

    lateinit var model: TagViewModel
    lateinit var resultsFragmentListener: TenorSearchResultsFragment.Listener
    lateinit var resultsTag: String

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Scoped to this fragment, so the model lasts as long as the fragment does.
        model = ViewModelProvider(this)[TagViewModel::class.java]
        // Unlike the grid's listener, this one is always taken from the context, even when the
        // fragment is nested in a parent fragment.
        resultsFragmentListener = context as? Listener
            ?: throw ClassCastException("$context should implement ${Listener::class.java.name}")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_search_results, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        buttonBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                resultsFragmentListener.onBackButtonClicked()
            }
        })

        // Missing arguments fall back to an empty term instead of failing.
        resultsTag = arguments?.getString("TRENDING_SEARCH_NAME", "") ?: ""
        model.tenorTagName = resultsTag
        model.tagName = arguments?.getString("TAG_NAME", "") ?: ""
        tagName.text = resultsTag

        val eventData = mapOf(
            "search_source" to "tenor",
            "query_text" to resultsTag
        )
        refaceApp().analyticsDelegate.defaults.logEvent("search_query", eventData)

        model.tenorGifs.observe(viewLifecycleOwner, Observer {
            when (it) {
                is LiveResult.Success -> {
                    progressSpinner.setVisibility(View.GONE)
                    bottomSpinner.visibility = View.GONE
                    // The message shows only when the first answer is empty; an empty later page
                    // leaves the existing items on screen.
                    if (it.value.results.isEmpty() && adapter.getItemCount() == 0) {
                        noResults.visibility = View.VISIBLE
                    }
                    adapter.addData(it.value.results)
                    // Extends the base query event with search_success, for example yes for a page
                    // with results and no for an empty one.
                    val eventData = eventData + Pair(
                        "search_success",
                        (!it.value.results.isEmpty()).toYesNo()
                    )
                    refaceApp().analyticsDelegate.defaults.logEvent("search_results_shown", eventData)
                }
                is LiveResult.Loading -> {
                    progressSpinner.visibility = View.VISIBLE
                    noResults.visibility = View.GONE
                }
                is LiveResult.Failure -> {
                    progressSpinner.visibility = View.GONE
                    bottomSpinner.visibility = View.GONE
                    // Earlier pages stay on screen without the message.
                    if (adapter.getItemCount() == 0) noResults.visibility = View.VISIBLE
                    val eventData = eventData + Pair(
                        "search_success",
                        "no"
                    )
                    refaceApp().analyticsDelegate.defaults.logEvent("search_results_shown", eventData)
                }
            }
        })

        videosByTag.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // A scrollable list that reached its bottom loads the next page
                if (recyclerView.computeVerticalScrollRange() > recyclerView.height && !recyclerView.canScrollVertically(130)) {
                    bottomSpinner.visibility = View.VISIBLE
                    model.loadNextPage()
                }
            }
        })
    }

    /**
     * Points the base class's resume and pause animation handling at the list inside the inflated
     * layout instead of the root view.
     */
    override val recyclerView: RecyclerView
        get() = videosByTag
}

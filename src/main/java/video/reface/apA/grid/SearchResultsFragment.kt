/*
 * Shows the GIF results for one search tag inside its own layout and reuses the base grid setup on
 * the list found by id. Once the view exists, it reads the tag from arguments, displays it, logs a
 * search_query event and observes the view model's gifs. The result state switches between the
 * spinner, the grid and the no-results view, and each outcome is logged. The back button is handed
 * to the host's Listener.
 */
package video.reface.apA.grid

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import video.reface.apA.R
import video.reface.apA.refaceApp
import video.reface.apA.search.TagViewModel
import video.reface.apA.toYesNo
import video.reface.apA.util.LiveResult
import video.reface.apA.data.Gif

class SearchResultsFragment : GifGridFragment() {

    lateinit var resultsTag: String
    lateinit var model: TagViewModel
    lateinit var resultsFragmentListener: Listener

    /**
     * Base-class onViewCreated, onPause and onResume go through this property, so they act on the
     * nested list; it throws if read before the view exists.
     */
    override val recyclerView: RecyclerView get() = requireView().findViewById<RecyclerView>(R.id.videosByTag)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The base call has already chosen the GifListener; the host context must also implement
        // this Listener, even when the fragment is nested.
        resultsFragmentListener = context as? Listener
                ?: throw ClassCastException(context.toString() + " should implement " + Listener::class.java.name)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The model is scoped to this fragment, so it outlives view recreation and is reused by
        // later views.
        model = ViewModelProvider(this)[TagViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_search_results, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments and a missing key both yield an empty tag.
        resultsTag = arguments?.getString("TAG_NAME", "") ?: ""
        model.tagName = resultsTag

        requireView().findViewById<FloatingActionButton>(R.id.buttonBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                resultsFragmentListener.onBackButtonClicked()
            }
        })
        val tagNameView = requireView().findViewById<TextView>(R.id.tagName)
        tagNameView.text = resultsTag
        val baseParams = mapOf(
            "search_source" to "reface",
            "query_text" to resultsTag
        )
        refaceApp().analyticsDelegate.defaults
            .logEvent("search_query", baseParams)

        // The observer is bound to the view lifecycle, so updates stop once the view is destroyed;
        // values other than the three LiveResult kinds are ignored.
        model.gifs.observe(viewLifecycleOwner, object : Observer<Any?> {
            override fun onChanged(liveResult: Any?) {
                if (liveResult is LiveResult.Success<*>) {
                    val progressSpinner = requireView().findViewById<ProgressBar>(R.id.progressSpinner)
                    progressSpinner.visibility = View.GONE
                    // A success value must be a list of Gif for this cast to hold.
                    val gifs = liveResult.value as List<Gif>
                    adapter.gifs = gifs
                    adapter.notifyDataSetChanged()
                    // The no-results view is only shown here; it is hidden again only in the
                    // Loading branch.
                    if (gifs.isEmpty()) {
                        val noResultsView = requireView().findViewById<LinearLayout>(R.id.noResults)
                        noResultsView.visibility = View.VISIBLE
                    }
                    refaceApp().analyticsDelegate.defaults
                        .logEvent("search_results_shown", baseParams + ("search_success" to gifs.isNotEmpty().toYesNo()))
                } else if (liveResult is LiveResult.Loading<*>) {
                    val progressSpinner = requireView().findViewById<ProgressBar>(R.id.progressSpinner)
                    progressSpinner.visibility = View.VISIBLE
                    val noResultsView = requireView().findViewById<LinearLayout>(R.id.noResults)
                    noResultsView.visibility = View.GONE
                } else if (liveResult is LiveResult.Failure<*>) {
                    // A failure is always logged as unsuccessful, with the same base parameters
                    // that a success uses.
                    refaceApp().analyticsDelegate.defaults
                        .logEvent("search_results_shown", baseParams + ("search_success" to "no"))
                    val progressSpinner = requireView().findViewById<ProgressBar>(R.id.progressSpinner)
                    progressSpinner.visibility = View.GONE
                    val noResultsView = requireView().findViewById<LinearLayout>(R.id.noResults)
                    noResultsView.visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * Implemented by the host context to handle the back button.
     */
    interface Listener {
        fun onBackButtonClicked()
    }
}

/*
 * Runs the tag search screen: an autocomplete field above a two-tab pager, where tab 0 sends
 * chosen tags to the Tenor listener and the other tab sends them to Listener.onTagClicked. The
 * selected tab sets source, which picks both the suggestion list fed to the shared
 * FilterableArrayAdapter and the callback used when a tag is chosen. Typing on tab 0 pushes the
 * text into SearchViewModel, and its tenorTagsSuggestion LiveData refreshes the adapter; reface
 * tags arrive through refaceTagsList. Each submitted or picked tag is appended to one of two
 * histories, stored as Gson JSON in shared preferences, and the recent-history views toggle as the
 * field empties or fills.
 */
package video.reface.apA.search

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import video.reface.apA.R
import video.reface.apA.grid.TenorGifListener
import video.reface.apA.refaceApp
import video.reface.apA.util.LiveResult

/**
 * A [Fragment] subclass to search for templates
 * used for entering search query
 * [SearchByTagFragment.Listener] - method to handle user interaction events.
 */
class SearchByTagFragment : Fragment() {

    /**
     * Set in onCreate; lateinit, so nothing may read it before that call.
     */
    private lateinit var model: SearchViewModel
    private var listener: Listener? = null
    /**
     * Index of the last selected tab. 0 routes tags to tenorGifListener; any other value routes
     * them to listener. It starts at 0, so the first tab is the default.
     */
    private var source = 0
    private var tenorGifListener: TenorGifListener? = null
    /**
     * Last successful Tenor suggestion list, kept so that switching back to tab 0 can restore it
     * into the adapter.
     */
    private var tenorSuggestions = emptyList<String>()

    /**
     * Tags searched while the pager is on any page other than 0, persisted under PREF_HISTORY.
     * onViewCreated replaces it with the parsed stored list.
     */
    private var history = arrayListOf<String>()
    private var tenorHistory = arrayListOf<String>()
    /**
     * One adapter serves both tabs; its contents are swapped through setData instead of creating a
     * new adapter.
     */
    private var adapter = FilterableArrayAdapter()
    /**
     * Empty until refaceTagsList emits, so selecting tab 1 before then gives the adapter an empty
     * list.
     */
    private var refaceTags = emptyList<String>()
    private var gson = Gson()

    /**
     * Show hint when there is no search history
     */
    fun emptyHistoryBackground() {
        // Called when the view is created with both histories empty, and again whenever the field
        // is cleared while both are still empty.
        requireView().findViewById<TextView>(R.id.tryHF)?.let { it.isGone = false }
        requireView().findViewById<TextView>(R.id.recentTitle)?.let { it.isGone = true }
        requireView().findViewById<LinearLayout>(R.id.recentTagsTenor)?.let { it.isGone = true }
        requireView().findViewById<LinearLayout>(R.id.recentTagsReflect)?.let { it.isGone = true }
    }

    /**
     * Remove background once user starts typing, to show dropDown suggestions
     */
    fun hideRecentBackground() {
        requireView().findViewById<TextView>(R.id.tryHF)?.let { it.isGone = true }
        requireView().findViewById<TextView>(R.id.recentTitle)?.let { it.isGone = true }
        requireView().findViewById<LinearLayout>(R.id.recentTagsTenor)?.let { it.isGone = true }
        requireView().findViewById<LinearLayout>(R.id.recentTagsReflect)?.let { it.isGone = true }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement both interfaces. A missing one fails at attach time with
        // ClassCastException, before any callback is needed.
        tenorGifListener = context as? TenorGifListener
            ?: throw ClassCastException("$context should implement ${TenorGifListener::class.java.name}")
        listener = context as? Listener
            ?: throw ClassCastException("$context should implement ${Listener::class.java.name}")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment's ViewModelStore, not the activity's.
        model = ViewModelProvider(this).get(SearchViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_tag, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Re-applies any text already typed when the screen returns to the foreground, so the
        // dropdown is rebuilt.
        showFilteredResults()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<FloatingActionButton>(R.id.buttonBack)
            .setOnClickListener { listener?.onBackButtonClicked() }

        //focus field on opening screen
        requireView().findViewById<AutoCompleteTextView?>(R.id.autoCompleteTextView)?.requestFocus()
        // The dropdown appears only once at least two characters are typed.
        requireView().findViewById<AutoCompleteTextView?>(R.id.autoCompleteTextView)?.threshold = 2

        // Starts with Tenor suggestions to match the initial source of 0. The cast requires the
        // host to be a SearchActivity.
        adapter.setData(context = activity as SearchActivity, tenorSuggestions)
        requireView().findViewById<AutoCompleteTextView?>(R.id.autoCompleteTextView)?.setAdapter(adapter)
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.showSoftInput(
            requireView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView),
            InputMethodManager.SHOW_IMPLICIT
        )

        //Adding tabs
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = TabsPagerAdapter(childFragmentManager)
        // Swiping the pager moves the tab indicator, which fires onTabSelected below. Source
        // therefore follows the page whether the user swipes or taps.
        requireView().findViewById<ViewPager>(R.id.viewPager)
            .addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(requireView().findViewById<TabLayout>(R.id.tabs)))
        requireView().findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabSelected(tab: TabLayout.Tab) {
                source = tab.position
                requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = source

                // change autocomplete suggestions
                if (source == 1) {
                    // For tab 1, showFilteredResults re-sets any typed text, so the existing query
                    // is filtered against the reface tags.
                    adapter.setData(activity as SearchActivity, refaceTags)
                    adapter.notifyDataSetChanged()
                    showFilteredResults()
                } else {
                    adapter.setData(activity as SearchActivity, tenorSuggestions)
                    adapter.notifyDataSetChanged()
                }
                // The adapter is attached again after its data changes so the field uses the new
                // list.
                requireView().findViewById<AutoCompleteTextView?>(R.id.autoCompleteTextView)
                    ?.setAdapter(adapter)
            }
        })

        // check history from shared prefs
        val tenorRecent = refaceApp().prefs.prefs.getString(PREF_HISTORY_TENOR, "")
        val recent = refaceApp().prefs.prefs.getString(PREF_HISTORY, "")
        val typeToken = object : TypeToken<ArrayList<String?>?>() {}.type
        // A missing or empty preference parses to null here, and the elvis falls back to an empty
        // list.
        history = gson.fromJson(recent, typeToken) ?: arrayListOf()
        tenorHistory = gson.fromJson(tenorRecent, typeToken) ?: arrayListOf()

        // show hint when there is no search history
        if (history.isEmpty() && tenorHistory.isEmpty()) {
            emptyHistoryBackground()
        }
        requireView().findViewById<ScrollView?>(R.id.recentSV)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                val searchActivity = activity as SearchActivity
                // Any touch on the recent-history scroll area hides the keyboard, using the window
                // token of whichever view has focus.
                val imm = searchActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                //Find the currently focused view, so we can grab the correct window token from it.
                val view: View = searchActivity.currentFocus!!
                imm.hideSoftInputFromWindow(view.windowToken, 0)
                // Returning false leaves the touch unconsumed, so the ScrollView still scrolls.
                return false
            }
        })

        // clear text
        requireView().findViewById<ImageView>(R.id.clearButton).setOnClickListener {
            requireView().findViewById<AutoCompleteTextView?>(R.id.autoCompleteTextView)?.setText("")
        }

        // live observe tenor tags suggestions
        model.tenorTagsSuggestion.observe(viewLifecycleOwner, { result ->
            if (result is LiveResult.Success) {
                // Kept in tenorSuggestions as well, so a later switch back to tab 0 can restore
                // this list.
                tenorSuggestions = result.value
                adapter.setData(activity as SearchActivity, result.value)
                adapter.notifyDataSetChanged()
                requireView().findViewById<AutoCompleteTextView?>(R.id.autoCompleteTextView)
                    ?.setAdapter(adapter)
            }
        })
        // observe refacetags
        model.refaceTagsList.observe(viewLifecycleOwner, { tags ->
            refaceTags = tags
        })

        // suggestion picked - save it to history and search by tag
        requireView().findViewById<AutoCompleteTextView?>(R.id.autoCompleteTextView)
            ?.setOnItemClickListener { parent, _, position, _ ->
                val tag = parent.getItemAtPosition(position).toString()
                // The history list is chosen by the pager's current item, while the callback below
                // is chosen by source; onTabSelected keeps the two equal. Repeated tags are
                // appended again, not merged. The whole list is rewritten as JSON, and apply()
                // writes it asynchronously.
                if (requireView().findViewById<ViewPager>(R.id.viewPager).currentItem == 0) {
                    tenorHistory.add(tag)
                    val json = gson.toJson(tenorHistory)
                    refaceApp().prefs.prefs.edit().putString(PREF_HISTORY_TENOR, json).apply()
                } else {
                    history.add(tag)
                    val json = gson.toJson(history)
                    refaceApp().prefs.prefs.edit().putString(PREF_HISTORY, json).apply()
                }
                // pick source tab
                if (source == 0) {
                    tenorGifListener?.onTenorTagClick(tag)
                } else {
                    listener?.onTagClicked(tag)
                }
            }

        // text change listener to show dropDown suggestions
        requireView().findViewById<AutoCompleteTextView?>(R.id.autoCompleteTextView)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Only tab 0 queries the model on each keystroke. On tab 1, suggestions come from the
            // refaceTags already loaded into the adapter.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // text entered
                if (!s.isNullOrEmpty()) {
                    // show clear input button
                    requireView().findViewById<ImageView>(R.id.clearButton)?.visibility = View.VISIBLE
                    hideRecentBackground()

                    // current source
                    if (source == 0) {
                        // The query is stored on the model first, and only then is loading
                        // requested.
                        model.tenorTag = s.toString()
                        model.loadTenorSuggestions()
                    }
                } else {
                    // hide clear input button
                    requireView().findViewById<ImageView>(R.id.clearButton)?.visibility = View.INVISIBLE

                    // show tag recent search query
                    if (history.isEmpty() && tenorHistory.isEmpty()) {
                        emptyHistoryBackground()
                    } else {
                        // The field was cleared while history exists, so the hint is hidden and
                        // both recent sections are shown.
                        requireView().findViewById<TextView?>(R.id.tryHF)?.let { it.isGone = true }
                        requireView().findViewById<TextView?>(R.id.recentTitle)?.let { it.isGone = false }
                        requireView().findViewById<LinearLayout>(R.id.recentTagsTenor)?.let { it.isGone = false }
                        requireView().findViewById<LinearLayout>(R.id.recentTagsReflect)?.let { it.isGone = false }
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Catch search button click - search by the entered text
        // shows templates when input is accepted
        requireView().findViewById<AutoCompleteTextView?>(R.id.autoCompleteTextView)?.setOnKeyListener { v, keyCode, event ->
            if (keyCode == 66 && event.action == KeyEvent.ACTION_UP) {
                // 66 is KeyEvent.KEYCODE_ENTER. Only ACTION_UP is handled, so one press is
                // processed once; the matching down event returns false and passes on.
                val tag = requireView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView).text.toString()
                // An empty field searches nothing and stores nothing.
                if (tag.isEmpty()) return@setOnKeyListener true
                // Same history-then-dispatch sequence as a dropdown pick. For example, typing
                // "cat" on tab 0 and pressing Enter appends "cat" to tenorHistory, saves it and
                // calls onTenorTagClick("cat").
                if (requireView().findViewById<ViewPager>(R.id.viewPager).currentItem == 0) {
                    tenorHistory.add(tag)
                    val json = gson.toJson(tenorHistory)
                    refaceApp().prefs.prefs.edit().putString(PREF_HISTORY_TENOR, json).apply()
                } else {
                    history.add(tag)
                    val json = gson.toJson(history)
                    refaceApp().prefs.prefs.edit().putString(PREF_HISTORY, json).apply()
                }

                // pick source tab
                if (source == 0) {
                    tenorGifListener?.onTenorTagClick(tag)
                } else {
                    listener?.onTagClicked(tag)
                }
                return@setOnKeyListener true
            }
            false
        }
    }

    /**
     * Dynamic search results for known refacetags
     * Update results when switching tabs or coming back from search window
     */
    fun showFilteredResults() {
        val text = requireView().findViewById<AutoCompleteTextView?>(R.id.autoCompleteTextView)?.text
        // The field is looked up from the view. An empty field leaves the UI unchanged.
        if (text!!.isNotEmpty()) {
            hideRecentBackground()
            // Setting the same text again fires the TextWatcher and the autocomplete filter
            // against the adapter's current data. For example, typing "cat" and then switching to
            // tab 1 refilters "cat" against the reface tags. On tab 0 it also starts a new Tenor
            // request.
            requireView().findViewById<AutoCompleteTextView?>(R.id.autoCompleteTextView)?.setText(text)
            // Moves the cursor to the end of the restored text, since setText would otherwise
            // leave it at the start.
            requireView().findViewById<AutoCompleteTextView?>(R.id.autoCompleteTextView)?.setSelection(text.length)
        }
    }

    /**
     * Implemented by the host activity. onTagClicked receives tags chosen while source is not 0,
     * and onBackButtonClicked is triggered by the back button.
     */
    interface Listener {
        fun onTagClicked(tag: String)
        fun onBackButtonClicked()
    }

    companion object {
        private val TAG: String = SearchByTagFragment::class.java.simpleName
        /**
         * Preference keys for the two JSON-encoded history lists: this one for non-zero pages, the
         * next for page 0.
         */
        private const val PREF_HISTORY = "search_history"
        private const val PREF_HISTORY_TENOR = "tenor_search_history"
    }
}

/*
 * Shows the user's saved search history as tappable tags, newest first, and passes a tapped tag to
 * the host activity. onAttach requires the host to implement SearchByTagFragment.Listener.
 * onViewCreated then reads a JSON string array from preferences, turns it into a list with Gson
 * and adds one inflated row per entry to the recentTagsReflect layout.
 */
package video.reface.apA.search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import video.reface.apA.R
import video.reface.apA.refaceApp

class RefaceSearchHistoryFragment : Fragment() {

    private var listener: SearchByTagFragment.Listener? = null
    private var history = arrayListOf<String>()
    private var gson = Gson()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time with ClassCastException when the host lacks the listener, so later
        // clicks can rely on it.
        listener = when (context) {
            is SearchByTagFragment.Listener -> context
            else -> throw ClassCastException("$context should implement ${SearchByTagFragment.Listener::class.java.name}")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_search_history_reface, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing key yields an empty string, for which Gson returns null, so the fallback below
        // leaves an empty history and adds no rows.
        val jsonHistory = refaceApp().prefs.prefs.getString("search_history", "")
        // The anonymous TypeToken subclass keeps the ArrayList<String> element type, which erasure
        // would otherwise drop.
        val type = object : TypeToken<ArrayList<String>>() {}.type
        history = gson.fromJson(jsonHistory, type) ?: arrayListOf()

        // Most recent entries first
        for (item in history.reversed()) {
            val dropdownLayout = layoutInflater.inflate(R.layout.dropdown_item, null)
            val listItemText = dropdownLayout.findViewById<TextView>(R.id.listItem)
            listItemText.text = item
            dropdownLayout.setOnClickListener {
                // The tag text itself is handed on, and the host decides what to do with it.
                listener?.onTagClicked(item)
            }

            val recentTagsReflect =
                requireView().findViewById<LinearLayout>(R.id.recentTagsReflect)
            recentTagsReflect.addView(dropdownLayout)
        }
    }
}

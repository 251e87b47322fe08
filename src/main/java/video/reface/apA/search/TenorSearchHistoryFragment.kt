/*
 * Shows the saved Tenor search terms as a clickable list and passes a tapped term to the hosting
 * context as a TenorGifListener. The terms come from preferences as a JSON string list. The rows
 * are rebuilt each time the view is created.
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
import video.reface.apA.grid.TenorGifListener
import video.reface.apA.refaceApp

class TenorSearchHistoryFragment : Fragment() {
    private var listener: TenorGifListener? = null

    private var history = ArrayList<String>()
    private val gson = Gson()
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time when the host cannot receive tag clicks.
        listener = context as? TenorGifListener
            ?: throw ClassCastException("$context should implement " + TenorGifListener::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_history, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val storedHistoryString = refaceApp().prefs.prefs.getString("tenor_search_history", "")
        // An empty or missing stored string makes Gson return null, so this falls back to an empty
        // list and no rows are added.
        history = (gson.fromJson<ArrayList<String>>(storedHistoryString,
                        object : TypeToken<ArrayList<String>>() {}.type) ?: ArrayList())

        // Iterates in reverse so the last stored term appears at the top.
        for (item in history.reversed()) {
            val dropdownItem = layoutInflater.inflate(R.layout.dropdown_item, null)
            val listItem = dropdownItem.findViewById<TextView>(R.id.listItem)
            listItem.text = item
            dropdownItem.setOnClickListener { v: View? ->
                listener?.onTenorTagClick(item)
            }

            requireView().findViewById<LinearLayout>(R.id.recentTagsTenor).addView(dropdownItem)
        }
    }
}

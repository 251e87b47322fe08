/*
 * Backs a dropdown of suggestion strings that narrows as the user types and colours the matched
 * text. setData must be called first, since it supplies the full list, the inflater and the
 * highlight colour that getView relies on. The filter cleans up the typed query, keeps the items
 * that contain it and orders them with SearchComparator. publishResults then swaps the visible
 * list and stores the query. getView finds each occurrence of that stored query in an
 * accent-split, lowercased copy of the item and colours the matching range.
 */
package video.reface.apA.search

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.core.content.ContextCompat
import video.reface.apA.R
import java.text.Normalizer
import java.util.Locale
import kotlin.properties.Delegates

class FilterableArrayAdapter : BaseAdapter(), Filterable {
    private lateinit var mLayoutInflater: LayoutInflater
    /**
     * Full list from setData, while mDataFiltered is what the adapter currently shows; both start
     * as the same empty list.
     */
    private var mData: List<String> = emptyList()
    private var mDataFiltered = mData
    private val emptySpaces = "\\s+".toRegex()
    /**
     * Delegates.notNull has no initial value, so reading this before setData throws
     * IllegalStateException.
     */
    private var colorLightGreyBluish by Delegates.notNull<Int>()
    private var text = ""
    override fun getCount(): Int = mDataFiltered.size

    override fun getItem(position: Int): Any = mDataFiltered[position]

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                // A null or empty query returns the whole list in its original order, unsorted.
                return if (!constraint.isNullOrEmpty()) {
                    val filter: List<String>
                    // Example: "  Red   Car " becomes "red car": it is lowercased, its ends are
                    // trimmed and runs of inner whitespace collapse to one space.
                    val keyWord =
                        constraint.toString().lowercase(Locale.getDefault()).trim().replace(
                            emptySpaces,
                            " "
                        )
                    // Items are compared as stored, without lowercasing, so only items containing
                    // the lowercased keyword exactly are kept.
                    filter = mData.filter {
                        it.contains(
                            keyWord
                        )
                    }.sortedWith(SearchComparator(keyWord))
                    results.count = filter.size
                    results.values = filter.toList()
                    results
                } else {
                    results.count = mData.size
                    results.values = mData
                    results
                }
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Replaces the visible list wholesale with whatever performFiltering produced. The
                // keyword, as filtering made it, is kept here on the main thread for highlighting in
                // getView; an empty search keeps none.
                text = constraint?.toString()?.lowercase(Locale.getDefault())?.trim()?.replace(emptySpaces, " ") ?: ""
                // The cast relies on performFiltering storing a List<String> in values in both of
                // its branches.
                mDataFiltered = results?.values as List<String>
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = mLayoutInflater.inflate(R.layout.search_filter_dropdown_item, null)
        val listItemText = view.findViewById<TextView>(R.id.listItem)

        var pos: Int
        val listItem = mDataFiltered[position]
        val spannableString: Spannable
        // NFD splits accented letters, so "é" becomes two chars and normalizedItem can be longer than
        // listItem. Span bounds are clamped to listItem's length below.
        val normalizedItem = Normalizer.normalize(listItem, Normalizer.Form.NFD).lowercase(Locale.ENGLISH)
        val searchText = text.lowercase(Locale.ENGLISH)

        pos = normalizedItem.indexOf(searchText, 0)

        // Highlight every occurrence of the search text in the item (an empty one matches nowhere)
        if (pos >= 0 && searchText.isNotEmpty()) {
            spannableString = SpannableString(listItem)
            while (pos >= 0) {
                val start = pos.coerceAtMost(listItem.length)
                // The span length comes from the stored query. Example: item "Cat" with query "ca"
                // gives normalizedItem "cat" and pos 0, so the span is 0..2; the next search
                // starts at 2, finds nothing and ends the loop.
                val end = (pos + text.length).coerceAtMost(listItem.length)
                spannableString.setSpan(
                    ForegroundColorSpan(colorLightGreyBluish), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // Searching again from end rather than pos + 1 means overlapping occurrences are
                // not coloured twice.
                pos = normalizedItem.indexOf(searchText, end)
            }
            listItemText.text = spannableString
        } else listItemText.text = listItem

        return view
    }

    /**
     * Must run before the adapter is displayed: it resets the visible list to the full data and
     * takes the inflater and highlight colour from context.
     */
    fun setData(context: Context, data: List<String>) {
        mData = data
        mDataFiltered = data
        mLayoutInflater = LayoutInflater.from(context)
        colorLightGreyBluish = ContextCompat.getColor(context, R.color.colorLightGreyBluish)
    }

    // Items starting with the keyword come first, the rest are sorted alphabetically
    class SearchComparator(private var keyWord: String) : Comparator<String> {
        /**
         * Example with keyword "ca": "cat" against "abc" returns -1, so "cat" comes first; "cat"
         * against "car" both match, so natural order puts "car" first.
         */
        override fun compare(o1: String, o2: String): Int {
            return if (o1.startsWith(keyWord)) {
                if (o2.startsWith(keyWord))
                    o1.compareTo(o2)
                else
                    -1
            } else {
                if (o2.startsWith(keyWord))
                    1
                else
                    o1.compareTo(o2)
            }
        }
    }
}

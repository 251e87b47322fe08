/*
 * Renders a section title in the home list as a text row that spans every staggered-grid column.
 * Id, equality and hash all derive from the title text alone, so two titles with equal text count
 * as the same row when the list is diffed.
 */
package video.reface.apA.home.tab.items

import android.widget.TextView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import android.view.View
import video.reface.apA.R

class TitleItem(
    val title: String
) : Item() {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {

        val itemView = viewHolder.itemView
        // The TextView is looked up by id on every bind rather than cached in the holder.
        val textView = itemView.findViewById<TextView>(R.id.itemHomeCollectionTitle)
        textView.text = title
    }

    override fun createViewHolder(itemView: View): GroupieViewHolder {
        val params = itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams
        if (params != null) {
            params.isFullSpan = true
        }
        return super.createViewHolder(itemView)
    }

    /**
     * The id is the title's 32-bit string hash widened to Long, so distinct titles whose hashes
     * collide, such as "Aa" and "BB" (both 2112), get the same id.
     */
    override fun getId(): Long = title.hashCode().toLong()

    override fun getLayout(): Int = R.layout.item_home_title

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TitleItem) return false

        if (title != other.title) return false

        return true
    }

    override fun hashCode(): Int {
        return title.hashCode()
    }

    override fun toString(): String {
        return "TitleItem(title=$title)"
    }
}

/*
 * Shows the home tab's loading skeleton row; the single shared instance binds no data and, in a
 * staggered grid, spans all columns.
 */
package video.reface.apA.home.tab.items

import android.view.View
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import video.reface.apA.R

object SkeletonItem : Item() {
    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        //noop
    }

    override fun getLayout(): Int = R.layout.item_home_skeleton_screen

    /**
     * isFullSpan is set once when the holder is created, so the skeleton stretches across every
     * column; other layout managers' params are left untouched.
     */
    override fun createViewHolder(itemView: View): GroupieViewHolder {
        val params = itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams
        if (params != null) {
            params.isFullSpan = true
        }
        return super.createViewHolder(itemView)
    }
}

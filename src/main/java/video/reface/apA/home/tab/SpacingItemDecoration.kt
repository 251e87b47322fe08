/*
 * Adds spacing around the cells of a staggered grid list. An outer margin goes at the start and
 * end, chosen by adapter position.
 */
package video.reface.apA.home.tab

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class SpacingItemDecoration(
    val spanCount: Int,
    val spacing: Int,
    val horizontalMargin: Int,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val params = view.layoutParams as StaggeredGridLayoutManager.LayoutParams

        val spanIndex = params.viewLayoutPosition
        val itemCount = parent.adapter!!.itemCount

        // The left side uses horizontalMargin for the first spanCount positions, and the right
        // side for the last spanCount; with spanCount 2 and five items, positions 0–1 get the left
        // margin and 3–4 the right.
        outRect.set(
            if (spanIndex < spanCount) horizontalMargin else spacing,
            spacing,
            if (spanIndex >= itemCount - spanCount) horizontalMargin else spacing,
            spacing,
        )
    }
}

/*
 * Gives every grid cell half the spacing on each side, so adjacent cells meet with one full gap.
 * The top half is dropped on the first spanCount positions and the bottom half on the last
 * spanCount positions.
 */
package video.reface.apA.grid

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class SpacingItemDecoration(
    val spanCount: Int,
    val spacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val layoutParams = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
        if (layoutParams.isFullSpan) {
            // Full-span items get no spacing
            outRect.set(0, 0, 0, 0)
        } else {
            val index = layoutParams.viewLayoutPosition
            val itemCount = parent.adapter!!.itemCount
            // E.g. with span 2 and 5 items, positions 0 and 1 lose the top inset and positions 3
            // and 4 the bottom inset.
            val isTop = index < spanCount
            val isBottom = index >= itemCount - spanCount
            outRect.set(
                spacing / 2, if (isTop) 0 else spacing / 2,
                spacing / 2, if (isBottom) 0 else spacing / 2
            )
        }
    }
}

/*
 * Spaces items in a grid. Each item gets a left gap unless it is in the first span and a top gap
 * unless it is in the first row; the right and bottom offsets stay zero.
 */
package video.reface.apA.newimage

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
        val lp = view.layoutParams as GridLayoutManager.LayoutParams
        val spanIndex = lp.spanIndex
        val position = lp.viewLayoutPosition
        val totalSpanCount = parent.adapter!!.itemCount
        val isLeftEdge = spanIndex == 0
        // An item counts as first row when its position is below spanCount; for example, with 3
        // spans, positions 0 to 2 get no top gap.
        val top = position < spanCount
        outRect.set(
            if (isLeftEdge) 0 else spacing,
            if (top) 0 else spacing,
            0,
            0
        )
    }
}

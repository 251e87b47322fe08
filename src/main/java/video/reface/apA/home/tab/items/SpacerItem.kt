/*
 * Supplies an empty row whose height comes from a dimension resource, so the home list can insert
 * gaps of set sizes.
 */
package video.reface.apA.home.tab.items

import androidx.annotation.DimenRes
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import video.reface.apA.R

class SpacerItem(
    @DimenRes val heightRes: Int
) : Item() {

    /**
     * The id is the resource id itself, so spacers built from the same height resource share an id
     * when lists are diffed.
     */
    override fun getId(): Long = heightRes.toLong()

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        val itemView = viewHolder.itemView
        // The height is truncated to whole pixels and set on every bind, because a recycled view
        // may still carry another spacer's height.
        val height = itemView.resources.getDimensionPixelOffset(heightRes)
        itemView.layoutParams.height = height
    }

    override fun getLayout(): Int = R.layout.item_home_spacer

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SpacerItem) return false

        if (heightRes != other.heightRes) return false

        return true
    }

    override fun hashCode(): Int {
        return heightRes
    }

    override fun toString(): String {
        return "SpacerItem(heightRes=$heightRes)"
    }
}

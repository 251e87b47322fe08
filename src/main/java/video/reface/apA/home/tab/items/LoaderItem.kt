/*
 * A loader cell that spans the full width of a staggered grid. Binding it calls
 * onCollectionScrolled with its collection id and type, so the listener learns each time the
 * loader comes into view.
 */
package video.reface.apA.home.tab.items

import android.view.View
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import video.reface.apA.R
import video.reface.apA.reface.entity.HomeCollectionItemType

data class LoaderItem(
    val collectionId: Long,
    val type: HomeCollectionItemType,
    val listener: ItemActionListener
) : Item() {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder as GroupieViewHolder
        // The callback fires on every bind, so rebinding the same loader reports the scroll again.
        listener.onCollectionScrolled(collectionId, type)
    }

    override fun getLayout() = R.layout.item_home_loader

    /**
     * The id is the collection id, so one loader per collection keeps ids unique.
     */
    override fun getId() = collectionId

    // Makes the loader span the full width of the staggered grid
    override fun createViewHolder(itemView: View): GroupieViewHolder {
        // The as? cast leaves the params alone when they are null or belong to another layout
        // manager.
        val layoutParams = itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams
        if (layoutParams != null) {
            layoutParams.isFullSpan = true
        }
        return super.createViewHolder(itemView)
    }
}

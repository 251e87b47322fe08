package video.reface.apA.home.tab.items

import android.view.View
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import j0.t.a.g
import j0.t.a.k.a
import j0.t.a.k.b
import video.reface.apA.R
import video.reface.apA.reface.entity.HomeCollectionItemType

data class LoaderItem(
    val collectionId: Long,
    val type: HomeCollectionItemType,
    val listener: ItemActionListener
) : b() {

    override fun bind(viewHolder: g, position: Int) {
        viewHolder as a
        // This runs on every bind, including rebinds of the same loader.
        listener.onCollectionScrolled(collectionId, type)
    }

    override fun getLayout() = R.layout.item_home_loader

    /**
     * The id is the collection id, so a collection has one loader id, and it stays stable across
     * updates.
     */
    override fun getId() = collectionId

    // Makes the loader span the full width of the staggered grid
    override fun createViewHolder(itemView: View): a {
        // Layout params of any other type are left unchanged.
        val layoutParams = itemView.layoutParams as? StaggeredGridLayoutManager.c
        if (layoutParams != null) {
            layoutParams.f = true
        }
        return super.createViewHolder(itemView)
    }
}

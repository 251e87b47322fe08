/*
 * Shows one still Image in the same grid cell as GifItem: the same orientation-based sizing, an
 * aspect ratio from the image's size, and loading by setImageURI. It defines no change payload, so
 * every content change goes through the full bind. unbind clears the controller, and a click
 * reports the collection and the image to the listener.
 */
package video.reface.apA.home.tab.items

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.facebook.drawee.view.SimpleDraweeView
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import video.reface.apA.R
import video.reface.apA.data.Image

data class ImageItem(
    val collectionId: Long,
    val collectionTitle: String,
    val image: Image,
    val orientation: Int,
    val listener: ItemActionListener,
    val rootVisible: Boolean
) : Item() {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder as GroupieViewHolder
        (viewHolder.itemView as SimpleDraweeView).run {
            // The sizing is the same as in GifItem: the cell fills the row height in a horizontal
            // list and the column width otherwise.
            val layoutParams = if (orientation == RecyclerView.HORIZONTAL) {
                StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            } else {
                StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            // The width alone tells the two variants apart, so params are set only when the
            // orientation layout actually differs.
            if (viewHolder.itemView.layoutParams.width != layoutParams.width) {
                viewHolder.itemView.layoutParams = layoutParams
            }
            // For example, 1080×1350 gives 0.8, so a column 400 px wide shows the cell 500 px
            // high.
            aspectRatio = image.width.toFloat() / image.height
            setImageURI(image.url)
            setOnClickListener { listener.onCollectionItemClick(collectionId, collectionTitle, image) }
        }
    }

    /**
     * The id comes from the image, so the diff matches items for the same image.
     */
    override fun getId() = image.id

    /**
     * Clearing the controller drops the image from the recycled view before it is reused.
     */
    override fun unbind(viewHolder: GroupieViewHolder) {
        viewHolder as GroupieViewHolder
        (viewHolder.itemView as SimpleDraweeView).controller = null
        super.unbind(viewHolder)
    }

    /**
     * Groupie takes the view type from the layout by default, so this cell and GifItem cells share
     * a view type.
     */
    override fun getLayout() = R.layout.gif_grid_item
}

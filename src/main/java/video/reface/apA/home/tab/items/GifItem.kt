package video.reface.apA.home.tab.items

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder
import j0.t.a.g
import j0.t.a.k.a
import j0.t.a.k.b
import video.reface.apA.R
import video.reface.apA.data.Gif

data class GifItem(
    val collectionId: Long,
    val collectionTitle: String,
    val gif: Gif,
    val orientation: Int,
    val listener: ItemActionListener,
    val rootVisible: Boolean
) : b() {

    /**
     * A full bind runs the same setup as a payload with code 2.
     */
    override fun bind(viewHolder: g, position: Int) {
        viewHolder as a
        setupGifOnViewItem(gif, viewHolder.itemView)
    }

    override fun getId() = gif.id

    fun setupGifOnViewItem(
        gif: Gif,
        itemView: View
    ) {
        itemView as SimpleDraweeView
        val layoutParams = if (orientation == RecyclerView.HORIZONTAL) {
            StaggeredGridLayoutManager.c(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        } else {
            StaggeredGridLayoutManager.c(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        // Layout params are replaced only when the width differs, so a recycled view already set
        // up for this orientation keeps its params and skips a new layout request.
        if (itemView.layoutParams.width != layoutParams.width) {
            itemView.layoutParams = layoutParams
        }
        val url = gif.webp_path
        val old = itemView.controller
        // The view derives its free dimension from this ratio; for example, a 400 by 200 gif gives
        // 2.0.
        itemView.aspectRatio = this@GifItem.gif.width.toFloat() / (this@GifItem.gif.height)
        val controller = com.facebook.drawee.b.a.b.b()
        controller.h = old
        controller.g = rootVisible
        controller.d = ImageRequestBuilder.b(Uri.parse(url)).a()
        itemView.controller = controller.a()
        itemView.setOnClickListener { listener.onCollectionItemClick(collectionId, collectionTitle, gif) }
    }

    /**
     * Dropping the controller keeps the recycled view from holding this item's image.
     */
    override fun unbind(viewHolder: g) {
        viewHolder as a
        (viewHolder.itemView as SimpleDraweeView).controller = null
        super.unbind(viewHolder)
    }

    // Payload codes: 2 = gif changed, 1 = visibility changed
    override fun getChangePayload(newItem: b<*>): Any? {
        // Returns null unless the new item is also a GifItem.
        val other = newItem as? GifItem ?: return null
        val list = mutableListOf<Int>()
        if (gif != other.gif) list.add(2)
        if (rootVisible != other.rootVisible) list.add(1)
        // The list is empty when neither the gif nor rootVisible changed.
        return list
    }

    override fun bind(viewHolder: g, position: Int, payloads: MutableList<Any>) {
        viewHolder as a
        if (payloads.isEmpty()) {
            setupGifOnViewItem(gif, viewHolder.itemView)
        } else {
            (payloads.last() as List<Int>).forEach {
                if (it == 2) {
                    // A changed gif rebuilds the controller and reattaches the click listener with
                    // the new gif.
                    setupGifOnViewItem(gif, viewHolder.itemView)
                } else if (it == 1) {
                    (viewHolder.itemView as SimpleDraweeView).let {
                        // A visibility change only starts or stops the existing controller's
                        // result. The isRunning checks make a repeated payload do nothing.
                        if (rootVisible) {
                            it.controller?.run {
                                d()?.let {
                                    if (!it.isRunning) it.start()
                                }
                            }
                        } else {
                            it.controller?.run {
                                d()?.let {
                                    if (it.isRunning) it.stop()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun getLayout() = R.layout.gif_grid_item
}

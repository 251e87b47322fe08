/*
 * Shows one Gif as a grid cell whose root view is a SimpleDraweeView, sized to the list
 * orientation and the gif's width-to-height ratio, and loaded from webp_path through a Fresco
 * controller. Autoplay is set from rootVisible when the controller is built. getChangePayload
 * compares an old and a new item and returns a list of codes. The payload bind then either
 * rebuilds the controller for a new gif, or only starts or stops the running animation when
 * visibility alone changed. unbind clears the controller, and a click reports the collection id,
 * the title and the gif to the ItemActionListener.
 */
package video.reface.apA.home.tab.items

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import video.reface.apA.R
import video.reface.apA.data.Gif

/**
 * As a data class, equality covers all six properties, the listener included.
 */
data class GifItem(
    val collectionId: Long,
    val collectionTitle: String,
    val gif: Gif,
    val orientation: Int,
    val listener: ItemActionListener,
    val rootVisible: Boolean
) : Item() {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder as GroupieViewHolder
        setupGifOnViewItem(gif, viewHolder.itemView)
    }

    /**
     * The id comes from the gif, so old and new items for the same gif are matched, and
     * getChangePayload can then describe how they differ.
     */
    override fun getId() = gif.id

    fun setupGifOnViewItem(
        gif: Gif,
        itemView: View
    ) {
        itemView as SimpleDraweeView
        // In a horizontal list the cell fills the row height and its width follows the aspect
        // ratio; otherwise it fills the column width.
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
        // Only width is compared, because the two variants always differ in width (WRAP_CONTENT
        // against MATCH_PARENT); unchanged params are not set again on each bind.
        if (itemView.layoutParams.width != layoutParams.width) {
            itemView.layoutParams = layoutParams
        }
        val url = gif.webp_path
        // The previous controller is passed to the builder through setOldController so Fresco can
        // reuse it.
        val old = itemView.controller
        // A 480×270 gif gives 1.78, so in a row 200 px high the cell is about 356 px wide.
        itemView.aspectRatio = this@GifItem.gif.width.toFloat() / (this@GifItem.gif.height)
        val controller = Fresco.newDraweeControllerBuilder()
        controller.setOldController(old)
        controller.setAutoPlayAnimations(rootVisible)
        controller.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build())
        itemView.controller = controller.build()
        itemView.setOnClickListener { listener.onCollectionItemClick(collectionId, collectionTitle, gif) }
    }

    /**
     * Clearing the controller keeps a recycled view from still showing or animating the previous
     * gif.
     */
    override fun unbind(viewHolder: GroupieViewHolder) {
        viewHolder as GroupieViewHolder
        (viewHolder.itemView as SimpleDraweeView).controller = null
        super.unbind(viewHolder)
    }

    // Payload codes: 2 = gif changed, 1 = visibility changed
    override fun getChangePayload(newItem: com.xwray.groupie.Item<*>): Any? {
        // Any item that is not a GifItem returns null here.
        val other = newItem as? GifItem ?: return null
        val list = mutableListOf<Int>()
        if (gif != other.gif) list.add(2)
        if (rootVisible != other.rootVisible) list.add(1)
        // Neither the gif nor rootVisible changed: null asks for a full bind.
        return list.ifEmpty { null }
    }

    /**
     * Several payload lists can reach one bind, and flatMap joins them. Repeated codes are
     * harmless, because each code only applies the current state.
     */
    override fun bind(viewHolder: GroupieViewHolder, position: Int, payloads: MutableList<Any>) {
        viewHolder as GroupieViewHolder
        if (payloads.isEmpty()) {
            setupGifOnViewItem(gif, viewHolder.itemView)
        } else {
            // Each entry is expected to be the List<Int> built by getChangePayload.
            payloads.flatMap { it as List<Int> }.forEach {
                if (it == 2) {
                    // A rebuild also reapplies autoplay from rootVisible, so a later code 1 in the
                    // same bind only confirms that state.
                    setupGifOnViewItem(gif, viewHolder.itemView)
                } else if (it == 1) {
                    (viewHolder.itemView as SimpleDraweeView).let {
                        if (rootVisible) {
                            // animatable is null when no animated image is loaded, and then
                            // nothing is started; the autoplay flag set at build time covers the
                            // later load.
                            it.controller?.run {
                                animatable?.let {
                                    // The isRunning check keeps an already running animation from
                                    // being started again.
                                    if (!it.isRunning) it.start()
                                }
                            }
                        } else {
                            it.controller?.run {
                                animatable?.let {
                                    if (it.isRunning) it.stop()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The layout is the same one ImageItem uses.
     */
    override fun getLayout() = R.layout.gif_grid_item
}

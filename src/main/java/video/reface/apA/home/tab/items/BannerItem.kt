/*
 * Binds a full-width home banner in a Groupie list. It loads the image through Fresco, sizes the
 * view to the banner's own width-to-height ratio, and reports clicks to the listener.
 */
package video.reface.apA.home.tab.items

import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import kotlinx.android.synthetic.main.item_home_banner.view.*
import video.reface.apA.R
import video.reface.apA.home.tab.items.itemModel.BannerItemModel

data class BannerItem(
    val banner: BannerItemModel,
    private val listener: ItemActionListener
) : Item() {

    /**
     * The banner id serves as the Groupie item id, so list diffing matches items by it.
     */
    override fun getId(): Long = banner.banner.id
    override fun getLayout(): Int = R.layout.item_home_banner

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.run {
            val imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(banner.banner.imageUrl))
            // Passing the old controller lets Fresco reuse it when the view is rebound.
            val controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest.build())
                .setOldController(itemHomeBannerImage.controller)
                .build()

            itemHomeBannerContainer.layoutParams = itemHomeBannerContainer.layoutParams.apply {
                height = 0
            }
            itemHomeBannerImage.controller = controller
            // Float division keeps fractional ratios: 1080 by 608 gives about 1.78, where integer
            // division would give 1.
            itemHomeBannerImage.aspectRatio =
                banner.banner.width.toFloat() / banner.banner.height.toFloat()

            setOnClickListener {
                listener.onBannerClick(banner.banner)
            }
        }
    }

    /**
     * Makes the banner span every column of the staggered grid; the safe cast leaves other layout
     * managers untouched.
     */
    override fun createViewHolder(itemView: View): GroupieViewHolder =
        super.createViewHolder(itemView).also {
            (itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.isFullSpan = true
        }

}

/*
 * Binds a full-width promo card: a circular face picture loaded with Picasso, and a promo image
 * loaded through Fresco and sized by the promo's aspect ratio. The face layer and the whole card
 * each get their own PromoItemClickListener, built from this item and a different number, 0 or 1.
 */
package video.reface.apA.home.tab.items

import android.net.Uri
import android.view.View
import androidx.constraintlayout.helper.widget.Layer
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder
import de.hdodenhof.circleimageview.CircleImageView
import com.squareup.picasso.Picasso
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import unnamed.PromoItemClickListener
import video.reface.apA.R
import video.reface.apA.getUri
import video.reface.apA.home.tab.items.itemModel.PromoItemModel

data class PromoItem(
    val promo: PromoItemModel,
    val listener: ItemActionListener
) : Item() {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder as GroupieViewHolder
        viewHolder.itemView.run {
            // The face layer is its own click target and passes 0.
            findViewById<Layer>(R.id.itemHomePromoFaceLayer)
                .setOnClickListener(PromoItemClickListener(0, this@PromoItem))
            // A face whose id is "Original" shows the local add_face drawable, turned into a URI
            // by getUri; any other face uses its imageUrl.
            val faceImageUrl = if (promo.face.id == "Original") {
                resources.getUri(R.drawable.add_face).toString()
            } else {
                promo.face.imageUrl
            }
            // noFade shows the face at once, and the null callback means no success or error hook.
            Picasso
                .get()
                .load(faceImageUrl)
                .noFade()
                .into(findViewById<CircleImageView>(R.id.itemHomePromoFace), null)
            val requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(promo.promo.imageUrl))
            val controllerBuilder = Fresco.newDraweeControllerBuilder()
            controllerBuilder.setImageRequest(requestBuilder.build())
            // The image view's current controller is passed as the old one so Fresco can reuse it.
            controllerBuilder.setOldController(findViewById<SimpleDraweeView>(R.id.itemHomePromoImage).controller)
            findViewById<SimpleDraweeView>(R.id.itemHomePromoImage).controller = controllerBuilder.build()

            // For example, a 1200×600 promo gives 2.0, so the image is half as high as it is wide.
            findViewById<SimpleDraweeView>(R.id.itemHomePromoImage).aspectRatio =
                promo.promo.width.toFloat() / promo.promo.height

            // A click anywhere else on the card passes 1.
            setOnClickListener(PromoItemClickListener(1, this@PromoItem))
        }
    }

    /**
     * The id is the promo's own id, so the diff matches cards for the same promo.
     */
    override fun getId() = promo.promo.id

    // Makes the promo span the full width of the staggered grid
    override fun createViewHolder(itemView: View): GroupieViewHolder {
        val layoutParams = itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams
        if (layoutParams != null) {
            layoutParams.isFullSpan = true
        }
        return super.createViewHolder(itemView)
    }

    override fun getLayout() = R.layout.item_home_promo
}

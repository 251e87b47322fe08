/*
 * Wraps one SimpleDraweeView grid cell and declares the tap callback that receives the item's URI.
 */
package video.reface.apA.addgif

import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView

class GifGalleryViewHolder(val simpleDraweeView: SimpleDraweeView) : RecyclerView.ViewHolder(simpleDraweeView) {
    interface Listener {
        fun onGifClick(uri: Uri)
    }
}

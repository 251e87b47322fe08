/*
 * Wraps one grid cell's drawee view and declares the click callback and the shared decode size the
 * adapter uses.
 */
package video.reface.apA.newimage

import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions

class ImageGalleryViewHolder(val simpleDraweeView: SimpleDraweeView) :
    RecyclerView.ViewHolder(simpleDraweeView) {

    companion object {

        /**
         * Every image request shares this 360 by 360 decode target.
         */
        val resizeOptions = ResizeOptions(360, 360)
    }

    interface Listener {

        fun onImageClick(uri: Uri)
    }
}

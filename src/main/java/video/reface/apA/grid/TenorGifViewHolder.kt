/*
 * Holds one SimpleDraweeView cell and a Fresco controller listener that reports each loaded
 * animatable image to the holder's Listener, so the owner decides whether to start it.
 */
package video.reface.apA.grid

import android.graphics.drawable.Animatable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import video.reface.apA.tenor.TenorGif

class TenorGifViewHolder(val simpleDraweeView: SimpleDraweeView) : RecyclerView.ViewHolder(simpleDraweeView) {

    interface Listener {
        fun onAnimatableSet(animatable: Animatable)
        fun onGifClick(view: View, tenorGif: TenorGif)
    }

    /**
     * Set after construction; while it is null, loaded animatables are dropped.
     */
    var listener: Listener? = null

    val controllerListener = object : BaseControllerListener<ImageInfo>() {
        override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
            // Still images arrive with a null animatable and produce no callback.
            animatable?.let { listener?.onAnimatableSet(it) }
        }

        override fun onFailure(id: String, throwable: Throwable) {
            val message = "Image failed to load: $throwable"
        }
    }
}

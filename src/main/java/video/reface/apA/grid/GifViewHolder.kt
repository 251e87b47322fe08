/*
 * Wraps one drawee view with the orientation and autoplay flags that GifAdapter reads while
 * binding. GifAdapter sets listener and then hands controllerListener to each image controller.
 * When a final image arrives with an Animatable, that Animatable is forwarded to listener, and
 * GifGridFragment starts it only while resumed. Static images give no Animatable and report
 * nothing.
 */
package video.reface.apA.grid

import android.graphics.drawable.Animatable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import video.reface.apA.data.Gif

class GifViewHolder(
    val simpleDraweeView: SimpleDraweeView,
    val horizontal: Boolean,
    val autoPlay: Boolean
) : RecyclerView.ViewHolder(simpleDraweeView) {

    var listener: Listener? = null

    val controllerListener = object : BaseControllerListener<ImageInfo>() {
        override fun onFailure(id: String, throwable: Throwable) {
            val message = "Image failed to load: $throwable"
        }

        override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
            animatable?.apply {
                listener?.onAnimatableSet(this)
            }
        }
    }

    interface Listener {
        fun onAnimatableSet(animatable: Animatable)
        fun onGifClick(view: View, gif: Gif)
    }
}

/*
 * Binds a list of Gif records to drawee views in a RecyclerView, loading each webp_path through
 * Fresco and sizing the cell from the GIF's width-to-height ratio. The caller replaces gifs and
 * then notifies the adapter. Each bind copies the adapter's listener into the holder, so the
 * holder's controller listener can report loaded animations, and sends clicks to the same
 * listener. Holders made here never autoplay, so starting and stopping playback is left to the
 * listener.
 */
package video.reface.apA.grid

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder
import video.reface.apA.R
import video.reface.apA.data.Gif

class GifAdapter(
    val listener: GifViewHolder.Listener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var gifs: List<Gif> = emptyList()

    init {
        // Stable ids come from Gif.id, so ids must be unique within gifs for RecyclerView to match
        // items across changes.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        return gifs.size
    }

    override fun getItemId(position: Int): Long {
        return gifs[position].id
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as GifViewHolder
        val gif = gifs[position]
        val uri = Uri.parse(gif.webp_path)
        holder.listener = listener

        // E.g. 480 by 240 gives 2.0; a vertical cell 200 px wide then takes a height of 100 px.
        val ratio: Float = gif.width.toFloat() / gif.height

        val layoutParams =
            if (holder.horizontal) {
                RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            } else {
                RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

        holder.simpleDraweeView.aspectRatio = ratio
        holder.simpleDraweeView.layoutParams = layoutParams

        val request = ImageRequestBuilder.newBuilderWithSource(uri).build()
        val controller = Fresco.newDraweeControllerBuilder()
        controller.setImageRequest(request)
        controller.setControllerListener(holder.controllerListener)
        // Passes the recycled view's current controller so the builder can reuse it for the new
        // request.
        controller.setOldController(holder.simpleDraweeView.controller)
        controller.setAutoPlayAnimations(holder.autoPlay)

        holder.simpleDraweeView.controller = controller.build()

        holder.simpleDraweeView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                listener?.onGifClick(view, gif)
            }
        })
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.gif_grid_item, parent, false)
            as SimpleDraweeView
        return GifViewHolder(view, horizontal = false, autoPlay = false)
    }
}

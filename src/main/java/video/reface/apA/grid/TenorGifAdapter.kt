/*
 * Binds Tenor GIFs to drawee views, loading the first media entry's nanogif URL and sizing each
 * cell from that entry's dims. Unlike GifAdapter, the list grows through addData with range-insert
 * notifications, items have no stable ids, layout params are reset only when missing or when the
 * ratio changed, and autoplay is not set on the controller. Clicks go to a TenorGifClickListener
 * built from the adapter's listener and the bound gif.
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
import video.reface.apA.tenor.TenorGif
import java.util.ArrayList

class TenorGifAdapter(
    val listener: TenorGifViewHolder.Listener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var gifs: MutableList<TenorGif> = ArrayList()

    init {
        setHasStableIds(false)
    }

    fun addData(list: List<TenorGif>) {
        val oldCount = gifs.size
        gifs.addAll(list)
        // Notifies from the old end: with 20 items and 10 added, positions 20 to 29 are inserted;
        // an empty list notifies a range of zero.
        notifyItemRangeInserted(oldCount, list.size)
    }

    override fun getItemCount(): Int {
        return gifs.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        viewHolder as TenorGifViewHolder
        val gif = gifs[position]
        // Throws if media is empty; dims are read as width, then height.
        val uri = Uri.parse(gif.media[0].nanogif.url)
        viewHolder.listener = listener
        val layoutParams: ViewGroup.LayoutParams? = viewHolder.simpleDraweeView.layoutParams
        val ratio: Float = gif.media[0].nanogif.dims[0].toFloat() / gif.media[0].nanogif.dims[1].toFloat()

        // This is an exact float comparison: a recycled view already at this ratio keeps its
        // params and aspect ratio untouched.
        if (layoutParams == null || viewHolder.simpleDraweeView.aspectRatio != ratio) {
            viewHolder.simpleDraweeView.aspectRatio = ratio
            viewHolder.simpleDraweeView.layoutParams =
                    RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        val request = ImageRequestBuilder.newBuilderWithSource(uri).build()
        val controller = Fresco.newDraweeControllerBuilder()
        controller.setImageRequest(request)
        controller.setControllerListener(viewHolder.controllerListener)
        controller.setOldController(viewHolder.simpleDraweeView.controller)

        viewHolder.simpleDraweeView.controller = controller.build()
        viewHolder.simpleDraweeView.setOnClickListener(TenorGifClickListener(listener, gif))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.gif_grid_item, parent, false)
            as SimpleDraweeView
        return TenorGifViewHolder(view)
    }
}

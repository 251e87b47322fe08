/*
 * Turns a MediaStore cursor into a grid of image thumbnails loaded with Fresco. Each row's id
 * column becomes a content URI, and that URI is used both to load the thumbnail and as the click
 * payload. The caller owns the cursor and must set both cursor and idIdx before rows are bound.
 */
package video.reface.apA.addgif

import android.content.ContentUris
import android.database.Cursor
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder
import video.reface.apA.R

class GifGalleryAdapter(val listener: GifGalleryViewHolder.Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var cursor: Cursor? = null
    /**
     * Index of the cursor's id column; it is set to -1 in init until the caller supplies the real
     * index.
     */
    var idIdx: Int = 0

    init {
        setHasStableIds(true)
        idIdx = -1
    }

    override fun getItemCount(): Int {
        // An unset cursor gives an empty grid rather than an error.
        return cursor?.count ?: 0
    }

    override fun getItemId(position: Int): Long {
        cursor?.moveToPosition(position)
        // Moves the shared cursor to the row first, so the read depends on this call order; a null
        // cursor yields -1L.
        return cursor?.getLong(idIdx) ?: -1L
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as GifGalleryViewHolder
        val mediaId = getItemId(position)
        // For example, id 42 gives the external images URI with /42 appended.
        val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId)
        val requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri)
        // Thumbnails are decoded into memory only and are not written to Fresco's disk cache.
        requestBuilder.disableDiskCache()

        // Reuse the view's current controller when rebinding
        val controllerBuilder = Fresco.newDraweeControllerBuilder()
        controllerBuilder.setImageRequest(requestBuilder.build())
        controllerBuilder.setOldController(holder.simpleDraweeView.controller)
        holder.simpleDraweeView.controller = controllerBuilder.build()
        holder.simpleDraweeView.setOnClickListener {
            listener.onGifClick(uri)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The cast requires the item layout's root view to be a SimpleDraweeView.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.gallery_image_grid_item, parent, false) as SimpleDraweeView
        return GifGalleryViewHolder(view)
    }
}

/*
 * Binds each row of a MediaStore image cursor to a drawee view: it builds the row's content URI
 * from its _ID, loads a downsized copy through Fresco, and passes the URI to the listener on tap.
 * The owner must set cursor and idIdx and then call notifyDataSetChanged, because the adapter does
 * not watch the cursor itself.
 */
package video.reface.apA.newimage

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

class ImageGalleryAdapter(
    val listener: ImageGalleryViewHolder.Listener
) : RecyclerView.Adapter<ImageGalleryViewHolder>() {

    var cursor: Cursor? = null

    var idIdx: Int = -1

    init {
        // Stable ids are the images' MediaStore _ID values returned by getItemId.
        setHasStableIds(true)
    }

    /**
     * With no cursor the grid is empty.
     */
    override fun getItemCount(): Int = cursor?.count ?: 0

    override fun getItemId(position: Int): Long {
        // Moving the cursor changes its shared position, so each read must follow its own move.
        // The result is -1 when no cursor is set.
        cursor?.moveToPosition(position)
        return cursor?.getLong(idIdx) ?: -1
    }

    override fun onBindViewHolder(holder: ImageGalleryViewHolder, position: Int) {

        val id = getItemId(position)
        // For example, a row whose _ID is 42 gives the images collection URI with /42 appended.
        val imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)

        // The disk cache is skipped and decoding is downsized to 360 by 360, keeping memory low
        // for a grid of full-size photos.
        val request = ImageRequestBuilder.newBuilderWithSource(imageUri)
            .disableDiskCache()
            .setResizeOptions(ImageGalleryViewHolder.resizeOptions)
            .build()
        // Passing the old controller lets Fresco reuse it when a recycled view is rebound.
        holder.simpleDraweeView.controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .setOldController(holder.simpleDraweeView.controller)
            .build()

        holder.simpleDraweeView.setOnClickListener {
            listener.onImageClick(imageUri)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageGalleryViewHolder {
        return ImageGalleryViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.gallery_image_grid_item, parent, false) as SimpleDraweeView
        )
    }

}

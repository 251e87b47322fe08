/*
 * Binds a mutable list of faces to rows that show the face image, an optional original image, the
 * face's versions, and its creation and last-used dates. The owner fills faces directly and must
 * notify the adapter itself. Each row's more button passes its face and the tapped view to the
 * callback given at construction.
 */
package video.reface.apA.debug.faces

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.debug_item_face.view.*
import video.reface.apA.R
import video.reface.apA.data.Face
import video.reface.apA.getUri

class DebugFacesAdapter(
    private val action: DebugFaceItemAction
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only the owner fills and clears this list, and the adapter is not notified when it changes.
     */
    val faces = mutableListOf<Face>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DebugFaceViewHolder(
            action,
            LayoutInflater.from(parent.context)
                .inflate(R.layout.debug_item_face, parent, false)
        )
    }

    override fun getItemCount() = faces.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder comes from onCreateViewHolder, so this cast always holds.
        holder as DebugFaceViewHolder
        val face = faces[position]
        val defaultImage = holder.itemView.resources.getUri(R.drawable.add_face).toString()
        // The "Original" entry shows the add-face drawable instead of its own image
        val imageUrl = if (face.id == "Original") defaultImage else face.imageUrl
        Picasso.get().load(imageUrl).into(holder.itemView.debugItemFaceImage, null)
        // An empty originalImageUrl hides the second image. Recycled rows need both branches so
        // that visibility left by a previous face is reset.
        if (face.originalImageUrl.isNotEmpty()) {
            holder.itemView.debugItemFaceOriginalImage.visibility = View.VISIBLE
            Picasso.get().load(face.originalImageUrl).into(holder.itemView.debugItemFaceOriginalImage, null)
        } else {
            holder.itemView.debugItemFaceOriginalImage.visibility = View.GONE
        }
        // For a two-element list holding a and b, the text reads versions: [a,b], and an empty
        // list gives versions: [].
        holder.itemView.debugItemFaceVersions.text = "versions: [${face.versions.joinToString(",")}]"
        holder.itemView.debugItemFaceCreated.text =
            SimpleDateFormat.getDateInstance().format(Date(face.creationTime))
        holder.itemView.debugItemFaceLastUsed.text =
            SimpleDateFormat.getDateInstance().format(Date(face.lastUsedTime))
        holder.itemView.debugItemFaceMore.setOnClickListener {
            holder.action.moreClicked(face, it)
        }
    }
}

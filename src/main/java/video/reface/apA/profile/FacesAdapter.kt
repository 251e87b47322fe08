/*
 * Feeds the face list into the grid. Each cell loads its face image with Picasso and sends delete
 * taps to the hosting context. faces is mutable so the host can replace it and call
 * notifyDataSetChanged.
 */
package video.reface.apA.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import video.reface.apA.R
import video.reface.apA.data.Face

class FacesAdapter(val context: Context, var faces: List<Face>) : BaseAdapter() {
    /**
     * The cast runs at construction, so a context that does not implement Listener fails
     * immediately.
     */
    private val listener = context as Listener

    override fun getCount() = faces.size

    override fun getItem(position: Int) = faces[position]

    override fun getItemId(position: Int) = 0L

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Recycled views are reused, so the image and the click listener are rebound on every call
        // to keep a cell from showing the previous face.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.edit_faces_face, null)

        Picasso.get().load(faces[position].imageUrl).fit().into(view.findViewById<CircleImageView>(R.id.image))
        view.findViewById<ImageButton>(R.id.buttonDelete).setOnClickListener {
            // faces[position] is read when the tap happens, from whatever list is current at that
            // moment.
            listener.onDelete(faces[position].id, position)
        }

        return view
    }

    interface Listener {
        fun onDelete(faceId: String, position: Int)
    }
}

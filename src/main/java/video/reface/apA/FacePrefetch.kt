package video.reface.apA

import com.squareup.picasso.Picasso
import video.reface.apA.data.Face

object FacePrefetch : io.reactivex.functions.Consumer<Face> {
    override fun accept(face: Face) {
        // Starts a request for the face's imageUrl, with no callback.
        Picasso.get().load(face.imageUrl).fetch(null)
    }
}

package video.reface.apA

import j0.q.a.u
import video.reface.apA.data.Face

object FacePrefetch : m0.b.a0.f<Face> {
    override fun accept(face: Face) {
        // Starts a request for the face's imageUrl, passing null to b.
        u.d().f(face.imageUrl).b(null)
    }
}

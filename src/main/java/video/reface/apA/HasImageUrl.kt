package video.reface.apA

import video.reface.apA.data.Face

/**
 * Rejects faces whose imageUrl is the empty string; all others pass.
 */
object HasImageUrl : m0.b.a0.j<Face> {
    override fun test(face: Face): Boolean = face.imageUrl.isNotEmpty()
}

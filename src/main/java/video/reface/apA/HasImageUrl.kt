/*
 * Rx filter passing only faces with a non-empty imageUrl.
 */
package video.reface.apA

import video.reface.apA.data.Face

object HasImageUrl : io.reactivex.functions.Predicate<Face> {
    override fun test(face: Face): Boolean = face.imageUrl.isNotEmpty()
}

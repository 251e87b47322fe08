/*
 * Rx function returning the given face list itself, unchanged.
 */
package video.reface.apA

import video.reface.apA.data.Face

object FaceListIdentity : io.reactivex.functions.Function<List<Face>, List<Face>> {
    override fun apply(faces: List<Face>): List<Face> = faces
}

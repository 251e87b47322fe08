/*
 * Accepts a string only when it is exactly selected_face_id.
 */
package video.reface.apA.home

import io.reactivex.functions.Predicate

class SelectedFaceIdFilter : Predicate<String> {
    override fun test(t: String): Boolean {
        return t == "selected_face_id"
    }
}

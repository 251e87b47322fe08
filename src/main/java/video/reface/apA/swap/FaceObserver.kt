/*
 * Reacts to each face the view model emits, with the action number choosing the reaction. Action 0
 * only toggles the start button, while action 1 records the face in the activity's swapMap and
 * draws it in the matching slot. The activity registers 0 through observeOnce and 1 through
 * observe, so the button check runs for the first emitted face only.
 */
package video.reface.apA.swap

import android.view.View

import androidx.lifecycle.Observer

import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.activity_swap_prepare.*

import video.reface.apA.R
import video.reface.apA.getUri
import video.reface.apA.data.Face

internal class FaceObserver(private val action: Int, private val activity: SwapPrepareActivity) :
    Observer<Face> {

    override fun onChanged(face: Face) {
        when (action) {
            0 -> {
                activity.buttonLetsGo.isEnabled =
                    !arrayOf("", "Original").contains(face.id)
            }
            1 -> {
                // Slots are found by the person_id tag set in onCreate. The first person is the
                // default target, so the gif must list at least one person.
                var chosenFaceView = activity.facesPreviewContainer
                    .findViewWithTag<View>(activity.gif.persons[0].person_id)
                    .findViewById<CircleImageView>(R.id.face)

                if (activity.chosenFace != "") {
                    chosenFaceView = activity.facesPreviewContainer.findViewWithTag<View>(activity.chosenFace)
                        .findViewById<CircleImageView>(R.id.face)
                    activity.swapMap[activity.chosenFace] = arrayOf(face.id)
                } else {
                    activity.swapMap[activity.gif.persons[0].person_id] = arrayOf(face.id)
                }

                val addFace =
                    activity.resources.getUri(R.drawable.add_face).toString()
                // An "Original" face shows the add-face drawable instead of a face image.
                val imageUri = if (face.id != "Original") face.imageUrl else addFace
                Picasso.get()
                    .load(imageUri)
                    .noFade()
                    .into(chosenFaceView, null)
            }
            else -> throw NullPointerException()
        }
    }
}

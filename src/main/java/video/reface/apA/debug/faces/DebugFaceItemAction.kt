/*
 * Callback that lets a face row report a tap on its more button.
 */
package video.reface.apA.debug.faces

import android.view.View
import video.reface.apA.data.Face

interface DebugFaceItemAction {

    fun moreClicked(face: Face, view: View)
}

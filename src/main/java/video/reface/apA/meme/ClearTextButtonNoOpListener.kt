package video.reface.apA.meme

import android.content.DialogInterface

/**
 * No operation listener. Do nothing on perform action.
 */
object ClearTextButtonNoOpListener : DialogInterface.OnClickListener {
    /**
     * Intentionally empty; pressing this button triggers no extra action.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Empty
    }
}

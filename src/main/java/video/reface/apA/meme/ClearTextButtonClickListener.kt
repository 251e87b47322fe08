/*
 * Handles a dialog button press by logging a "clear_text_success" analytics event and then
 * emptying both caption editors of the given ImageMemActivity. The event combines the activity's
 * event data with source, mode and, when any caption has text, its position.
 */
package video.reface.apA.meme

import android.content.DialogInterface

import app.reface.video.widgets.AutoFitEditText

import video.reface.apA.R

class ClearTextButtonClickListener(
    private val activity: ImageMemActivity
) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        val mode = if (activity.isEditMeme) "edit_text" else "add_text"

        val eventParams = (
            activity.eventData.toMap() +
                ("source" to "image_reface") +
                ("mode" to mode)
            ).toMutableMap()

        activity.toTextsPositions()?.let { textPosition ->
            eventParams["text_position"] = textPosition
        }

        activity.analyticsDelegate.defaults.logEvent("clear_text_success", eventParams)

        // These calls come after logging because setText fires the activity's text watchers, which
        // set the empty flags that toTextsPositions reads.
        activity.findViewById<AutoFitEditText>(R.id.topEditView).setText("")
        activity.findViewById<AutoFitEditText>(R.id.bottomEditView).setText("")
    }
}

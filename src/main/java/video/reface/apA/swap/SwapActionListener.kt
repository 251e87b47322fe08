/*
 * Handles the four buttons on the swap result screen, choosing its action by the kind constant it
 * was built with. It reads the owning SwapActivity's public state: eventParams, gif, model, sharer
 * and analyticsDelegate. Back closes the screen and three dots opens a report dialog. Save writes
 * the model's results through the sharer, and Share opens the share dialog, whose destination
 * callbacks are handled by the activity.
 */
package video.reface.apA.swap

import android.view.View
import video.reface.apA.R
import video.reface.apA.breadcrumb
import video.reface.apA.refaceApp
import video.reface.apA.share.ShareDialog
import video.reface.apA.ugc.UgcParams
import video.reface.apA.ugc.UgcTestWarningDialog
import video.reface.apA.util.NotificationPanel

class SwapActionListener(private val kind: Int, private val activity: SwapActivity) : View.OnClickListener {

    companion object {
        const val BACK_BUTTON = 0
        const val THREE_DOTS_BUTTON = 1
        const val SAVE_BUTTON = 2
        const val SHARE_BUTTON = 3
    }

    override fun onClick(v: View) {
        when (kind) {
            BACK_BUTTON -> activity.finish()
            THREE_DOTS_BUTTON -> {
                // The event params get a source of gif, and this one merged map is both logged and
                // passed to the report dialog, so both carry the same fields.
                val contentDotsParams = activity.eventParams.toMap() + ("source" to "gif")
                activity.refaceApp().analyticsDelegate.defaults.logEvent("content_dots_tap", contentDotsParams)
                UgcTestWarningDialog.show(activity.supportFragmentManager, UgcParams("gif", activity.gif.video_id, contentDotsParams))
            }
            SAVE_BUTTON -> {
                breadcrumb(SwapActivity.TAG, "save clicked")

                activity.analyticsDelegate.defaults.logEvent("gif_reface_save_tap", activity.eventParams)

                // Save uses the view model's mp4 and gif results. The callback receives the format
                // that was written, logs it as save_format and then shows the saved banner in the
                // activity's notification bar.
                activity.sharer.save(activity.model.swapMp4, activity.model.swapGif, null) { format ->

                    activity.analyticsDelegate.all.logEvent("gif_reface_save_success", activity.eventParams.toMap() + ("save_format" to format.type))

                    activity.findViewById<NotificationPanel>(R.id.notificationBar).show(
                            activity.getString(R.string.swap_saved))
                }
            }
            SHARE_BUTTON -> {
                breadcrumb(SwapActivity.TAG, "share clicked")

                activity.analyticsDelegate.defaults.logEvent("gif_reface_share_tap", activity.eventParams)

                ShareDialog().show(activity.supportFragmentManager, null)
            }
        }
    }
}

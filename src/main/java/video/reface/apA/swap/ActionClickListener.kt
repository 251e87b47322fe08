/*
 * Turns a click on one of the swap preparation screen's controls into an action on the
 * SwapPrepareActivity it is given. The constant passed in at construction picks the branch. The
 * activity creates one instance per control: BACK for the back button, REPORT for the three-dots
 * icon and GO for the start button. The GO branch either opens the pre-ad BlockerDialog or goes
 * straight to SwapActivity through goToSwap.
 */
package video.reface.apA.swap

import android.view.View

import androidx.core.os.bundleOf

import video.reface.apA.refaceApp
import video.reface.apA.showSwapAds
import video.reface.apA.ugc.UgcParams
import video.reface.apA.ugc.UgcTestWarningDialog

/** Слушатель Action событий */
internal class ActionClickListener(private val action: Int, private val activity: SwapPrepareActivity) :
    View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            REPORT -> {
                // The same map goes both to analytics and into UgcParams, so the warning dialog
                // carries the screen's event data tagged with the gif source.
                val eventData = activity.eventParams.toMap()
                    .plus("source" to "gif")

                activity.refaceApp().analyticsDelegate.defaults
                    .logEvent(
                        "content_dots_tap",
                        eventData
                    )
                UgcTestWarningDialog.show(
                    activity.supportFragmentManager,
                    UgcParams(
                        "gif",
                        activity.gif.video_id,
                        eventData
                    )
                )
            }
            BACK -> {
                activity.finishAfterTransition()
            }
            GO -> {
                val swaps = activity.refaceApp().prefs.promoAndGifSwapsCount
                val blockerDialogShown = activity.refaceApp().prefs.blockerDialogShown
                val adsFreeCount = activity.refaceApp().config.adsFreeRefacesCount.toInt()

                val shouldShowPreAdsPopUp = activity.refaceApp().config.showPreAdPopup

                // The check is equality, not greater-or-equal. With an ads-free count of 3, the
                // popup is offered only when the stored swap count is exactly 3, not at 4 or
                // later. It also stays off once blockerDialogShown is set.
                if (activity.refaceApp().showSwapAds() && !blockerDialogShown &&
                    swaps == adsFreeCount && shouldShowPreAdsPopUp
                ) {
                    BlockerDialog().apply {
                        arguments = bundleOf(
                            "previous_screen" to "ads"
                        )
                    }.show(
                        activity.supportFragmentManager,
                        BlockerDialog.TAG
                    )
                } else {
                    // Otherwise the swap starts at once, with the ad flag following showSwapAds.
                    if (activity.refaceApp().showSwapAds()) {
                        activity.goToSwap(true)
                    } else {
                        activity.goToSwap(false)
                    }
                }
            }
            else -> throw NullPointerException()
        }
    }

    companion object {
        const val REPORT = 1
        const val GO = 2
        const val BACK = 0
    }
}

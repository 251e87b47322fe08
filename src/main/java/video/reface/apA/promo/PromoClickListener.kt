/*
 * Handles the four buttons of the promo screen, with the kind chosen at construction: 0 closes, 1
 * opens the content report flow, 2 saves the swapped video and 3 opens the share dialog. Each
 * reads the activity's lazy intent values, view model or sharer, so a click must only come after
 * onCreate has set them. Saving also keeps a count in shared preferences that decides when to
 * offer a rating dialog. Any other kind throws.
 */
package video.reface.apA.promo

import android.view.View
import android.widget.ProgressBar
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.min
import androidx.core.view.isGone
import com.codemybrainsout.ratingdialog.RatingDialog
import video.reface.apA.R
import video.reface.apA.breadcrumb
import video.reface.apA.clearNulls
import video.reface.apA.logEvent
import video.reface.apA.refaceApp
import video.reface.apA.share.ShareDialog
import video.reface.apA.ugc.UgcParams
import video.reface.apA.ugc.UgcTestWarningDialog
import video.reface.apA.util.NotificationPanel

class PromoClickListener(private val kind: Int, private val activity: PromoActivity) :
    View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> activity.finish()
            1 -> {
                // Adds source=promo to the event params; nulls are cleared before the params go
                // into the report dialog, and a missing video id throws.
                val eventParams = activity.eventParams.toMap() + (
                    "source" to "promo")
                activity.refaceApp().analyticsDelegate.defaults.logEvent("content_dots_tap", eventParams)
                UgcTestWarningDialog.show(activity.supportFragmentManager,
                    UgcParams("promo", activity.videoId!!, eventParams.clearNulls()))
            }
            2 -> {
                breadcrumb(PromoActivity.TAG, "save to gallery clicked")
                activity.analyticsDelegate.all.logEvent("promo_reface_save", activity.eventParams)

                // The spinner and veil block the screen until the delayed step in the save
                // callback hides them.
                activity.findViewById<ProgressBar>(R.id.progressSpinner).visibility = View.VISIBLE
                activity.findViewById<View>(R.id.vail).visibility = View.VISIBLE

                val sharedPreferences = activity.refaceApp().prefs.prefs
                // Read before saving; the callback stores it plus one, so 0 becomes 1 on the first
                // save, which passes the check below.
                val savedCount = sharedPreferences.getInt("promo_saved_count", 0)
                activity.sharer.save(activity.model.swapPromo, null, null) {
                    activity.refaceApp().prefs.prefs.edit().putInt("promo_saved_count", savedCount + 1).apply()

                    // After 420 ms, the overlay hides and the saved notice shows; the null-safe
                    // lookups skip views that are no longer found.
                    activity.findViewById<ProgressBar>(R.id.progressSpinner).postDelayed({
                        activity.findViewById<ProgressBar>(R.id.progressSpinner)?.let { it.isGone = true }
                        activity.findViewById<View>(R.id.vail)?.let { it.isGone = true }
                        activity.findViewById<NotificationPanel>(R.id.notificationBar)
                            .show(activity.getString(R.string.swap_saved))
                    }, 420L)
                    // offer the rating dialog on the first save and on every tenth one after it
                    if (activity.refaceApp().prefs.prefs.getInt("promo_saved_count", 0) % 10 == 1) {
                        // Mutable holder shared by both rating callbacks, so the feedback event
                        // can send the last star value.
                        val rating = AtomicInteger()
                        val builder: RatingDialog.Builder = run {
                            val builder = RatingDialog.Builder(activity)
                            builder.threshold(4.0f)
                            builder.positiveButtonText(activity.getString(R.string.rate_us_not_now))
                            builder.negativeButtonText(activity.getString(R.string.rate_us_never))
                            builder.formCancelText(activity.getString(R.string.rate_us_cancel))
                            builder.formSubmitText(activity.getString(R.string.rate_us_submit))
                            builder.ratingBarColor(R.color.colorYellow)
                            builder.positiveButtonTextColor(R.color.colorMaterialButton)
                            builder.negativeButtonTextColor(R.color.colorMaterialButton)
                            // Every rating change stores and logs the stars truncated to an int;
                            // for example, 3.5 becomes 3.
                            builder.onRatingChanged { stars, _ ->
                                val value = stars.toInt()
                                rating.set(value)
                                activity.analyticsDelegate.defaults.logEvent(
                                    "rate_us_tapped",
                                    "rate_us_source" to "promo_reface_success", "rate_us_value" to value
                                )
                            }
                            // Feedback text is cut to its first 100 chars, so a 250-char text logs
                            // chars 0 to 99. It is logged with the last stored rating, which is 0
                            // if none was set.
                            builder.onRatingBarFormSumbit { feedback ->
                                val limit = feedback.substring(0, min(100, feedback.length))
                                activity.analyticsDelegate.defaults.logEvent(
                                    "rate_us_feedback",
                                    "rate_us_source" to "promo_reface_success", "rate_us_value" to rating.get(),
                                    "rate_us_feedback_text" to limit
                                )
                            }
                            builder
                        }
                        builder.build().apply {
                            // The shown event is logged when the dialog actually appears, not when
                            // it is built.
                            setOnShowListener {
                                activity.analyticsDelegate.defaults.logEvent(
                                    "rate_us_shown",
                                    "rate_us_source" to "promo_reface_success"
                                )
                            }
                            show()
                        }
                    }
                }
            }
            3 -> {
                breadcrumb(PromoActivity.TAG, "share clicked")
                activity.analyticsDelegate.all.logEvent("promo_reface_share_tap", activity.eventParams)
                // The activity implements ShareDialog.Listener for the destination taps; no
                // fragment tag is given.
                ShareDialog().show(activity.supportFragmentManager, null)
            }
            else -> throw NullPointerException()
        }
    }
}

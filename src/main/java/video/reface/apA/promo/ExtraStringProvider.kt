/*
 * Lazily reads a string extra from the activity's launch intent: kind 0 gives the ad token, kind 1
 * the video id, and other kinds throw.
 */
package video.reface.apA.promo

class ExtraStringProvider(private val kind: Int, private val activity: PromoActivity) :
    Function0<String?> {

    override fun invoke(): String? {
        return when (kind) {
            0 -> activity.intent.getStringExtra("adtoken")
            1 -> activity.intent.getStringExtra("video.reface.apA.VIDEO_ID")
            else -> throw NullPointerException()
        }
    }
}

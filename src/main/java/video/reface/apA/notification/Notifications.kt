/*
 * Cancels all WorkManager work registered under a given tag.
 */
package video.reface.apA.notification

import android.content.Context
import androidx.work.WorkManager

class Notifications(val context: Context) {

    fun cancel(tag: String) {
        WorkManager.getInstance(context).cancelAllWorkByTag(tag)
    }
}

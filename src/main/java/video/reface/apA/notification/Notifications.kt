package video.reface.apA.notification

import android.content.Context
import androidx.work.impl.WorkManagerImpl

class Notifications(private val context: Context) {

    fun cancel(tag: String) {
        // Cancels all scheduled or running work that carries this tag.
        WorkManagerImpl.getInstance(context).cancelAllWorkByTag(tag)
    }
}

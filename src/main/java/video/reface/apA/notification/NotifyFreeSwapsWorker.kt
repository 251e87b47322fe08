/*
 * Runs as a WorkManager worker that shows one local notification; tapping it opens HomeActivity.
 * doWork calls triggerNotification, which first creates the notification channel on Android O and
 * later. It then builds the notification with a PendingIntent and posts it under a fixed id.
 */
package video.reface.apA.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import video.reface.apA.R
import video.reface.apA.home.HomeActivity
import video.reface.apA.sentryError

class NotifyFreeSwapsWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    private val channelId = "video.reface.apA.local-notifications"
    private val channelName = applicationContext.resources.getString(R.string.app_name)

    override fun doWork(): Result {
        try {
            triggerNotification()
        } catch (e: Throwable) {
            sentryError(TAG, "cannot send notification", e)
        }

        // Success is returned even when triggerNotification throws, so WorkManager does not retry;
        // the error is only reported through sentryError.
        return Result.success()
    }

    fun triggerNotification() {

        // Android O and later need a channel for notifications; creating one that already exists
        // with this id does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
            val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }

        val openIntent = Intent(applicationContext, HomeActivity::class.java)
        // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TOP
        // brings an existing HomeActivity forward by closing activities above it.
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pending = PendingIntent.getActivity(applicationContext, 1, openIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val title = applicationContext.resources.getString(R.string.notification_full_recovery_title)
        val content = applicationContext.resources.getString(R.string.notification_full_recovery_message)
        val builder = NotificationCompat.Builder(applicationContext, channelId)
            .setSmallIcon(R.drawable.intercom_push_icon)
            .setContentTitle(title)
            .setContentText(content)
            .setContentIntent(pending)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)

        val notificationManager = NotificationManagerCompat.from(applicationContext)

        // Because the id is fixed, each run replaces the previous notification instead of adding
        // another.
        notificationManager.notify(NOTIFICATION_ID, builder.build())
    }

    companion object {
        val TAG = NotifyFreeSwapsWorker::class.java.simpleName

        private const val NOTIFICATION_ID = 1
    }
}

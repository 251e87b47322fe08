/*
 * Turns swap failures into analytics events and user-facing dialogs for swap screens. logSwapError
 * sorts a throwable into a coarse reason and logs it. showSwapErrors picks a dialog by exception
 * type; the safety check, update and fallback dialogs end the screen through FinishActivityAction.
 * The free-swap limit case keeps the screen open. It schedules a reminder worker, logs the event
 * to two analytics targets and shows a limit dialog that carries the recovery time.
 */
package video.reface.apA.swap

import android.os.Bundle
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import video.reface.apA.BaseActivity
import video.reface.apA.R
import video.reface.apA.analytics.data.IEventData
import video.reface.apA.dialogOk
import video.reface.apA.dialogUpdate
import video.reface.apA.logEvent
import video.reface.apA.notification.NotifyFreeSwapsWorker
import video.reface.apA.reface.FreeSwapsLimitException
import video.reface.apA.reface.RefaceException
import video.reface.apA.reface.SafetyNetNegativeException
import video.reface.apA.reface.UpdateRequiredException
import video.reface.apA.refaceApp
import video.reface.apA.util.ExceptionMapper

open class BaseSwapActivity : BaseActivity() {

    fun logSwapError(eventName: String, e: Throwable, eventData: IEventData) {
        // Branches are tested in order, and a throwable that matches neither type is reported as
        // app_error.
        val errorReason = when (e) {
            is TimeoutException -> "time_out"
            is RefaceException -> "server_error"
            else -> "app_error"
        }
        if (e !is FreeSwapsLimitException) { // ignore free swap limit error
            // Adding the pair to the map puts error_reason beside the caller's fields and replaces
            // any error_reason already there.
            val extendedData = eventData.toMap() + ("error_reason" to errorReason)
            analyticsDelegate.defaults.logEvent(eventName, extendedData)
        }
    }

    /**
     * A null throwable matches no typed branch, so it reaches the fallback dialog and is passed to
     * ExceptionMapper as null.
     */
    fun showSwapErrors(source: String, e: Throwable?) {
        when (e) {
            is SafetyNetNegativeException -> {
                dialogOk(R.string.dialog_safetynet_title, R.string.dialog_safetynet_message,
                        FinishActivityAction(this))
            }
            is UpdateRequiredException -> {
                dialogUpdate(FinishActivityAction(this), FinishActivityAction(this))
            }
            is FreeSwapsLimitException -> {
                // Clears any reminder notification already on screen before a new reminder is
                // queued.
                refaceApp().notifications.cancel(NotifyFreeSwapsWorker.TAG)
                val notifications = refaceApp().notifications
                // remind the user once the free swaps are fully recovered
                val request = OneTimeWorkRequest.Builder(NotifyFreeSwapsWorker::class.java)
                    .setInitialDelay(e.fullRecovery, TimeUnit.SECONDS)
                    .addTag(NotifyFreeSwapsWorker.TAG)
                    .build()
                WorkManager.getInstance(notifications.context).enqueue(request)
                // nextRecovery is in seconds, so integer division reports whole minutes; for
                // example, 150 seconds logs 2.
                refaceApp().analyticsDelegate.defaults.logEvent(
                    "out_of_refaces",
                    "source" to source,
                    "time_to_renew" to e.nextRecovery / 60
                )
                refaceApp().analyticsDelegate.braze.logEvent(
                    "out_of_refaces",
                    "source" to source,
                    "time_to_renew" to e.nextRecovery / 60
                )
                val swapLimitDialog = FreeSwapsLimitDialog()
                val args = Bundle()
                args.putString("previous_screen", "swap_limit")
                // Converts the relative wait into an absolute wall-clock time in milliseconds; for
                // example, nextRecovery 90 gives now plus 90000.
                args.putLong("next-time", e.nextRecovery*1000 + System.currentTimeMillis())
                swapLimitDialog.arguments = args
                swapLimitDialog.show(supportFragmentManager, FreeSwapsLimitDialog.TAG)
            }
            else -> {
                dialogOk(
                        ExceptionMapper.toTitle(e),
                        ExceptionMapper.toMessage(e),
                        FinishActivityAction(this))
            }
        }
    }
}

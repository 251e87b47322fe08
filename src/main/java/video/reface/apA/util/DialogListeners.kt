package video.reface.apA.util

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import io.reactivex.Single
import io.reactivex.SingleSource
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import unnamed.DialogConfirmListener
import unnamed.FunctionClickListener
import unnamed.FunctionDialogClickListener

/** The dialog buttons of RefaceAppKt: each runs its callback (the unnamed listeners do the job). */
fun DialogOkOk(onOk: () -> Unit): DialogInterface.OnClickListener = FunctionClickListener(0, onOk)

fun DialogRetryRetry(onRetry: () -> Unit): DialogInterface.OnClickListener = FunctionDialogClickListener(0, onRetry)

fun DialogUpdateCancel(onCancel: () -> Unit): DialogInterface.OnClickListener = DialogConfirmListener(0, onCancel)

/** Cancelling a dialog (back or outside tap) runs the same callback as its cancel button. */
class DialogOkCancel(private val onCancel: () -> Unit) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) = onCancel()
}

typealias DialogCancelRetryCancel = DialogOkCancel
typealias DialogCancelOkCancel = DialogOkCancel
typealias DialogUpdateCancelListener = DialogOkCancel

/** The update button opens the app's store page, then runs onUpdate. */
class DialogUpdateOk(private val activity: Activity, private val onUpdate: () -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}")))
        onUpdate()
    }
}

/** The fallback of RefaceAppKt's Single.timeout: fails with a TimeoutException naming the cause. */
class TimeoutOther<T>(private val timeout: Long, private val timeUnit: TimeUnit, private val cause: String) : Callable<SingleSource<T>> {
    override fun call(): SingleSource<T> = Single.error(TimeoutException("$cause timed out after $timeout ${timeUnit.name.toLowerCase()}"))
}

/*
 * A base view model for swap screens that checks the server account status before a swap is
 * allowed. checkStatusAndSwap publishes the allow flag through a one-shot subject. It then either
 * posts a free-swap-limit failure into swapObject or hands off to the subclass's doSwap. Every
 * subscription is collected in disposable. onCleared cancels them and deletes the files that
 * subclasses have added to resultFiles.
 */
package video.reface.apA.swap

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.SingleSubject
import java.io.File
import video.reface.apA.disposedBy
import video.reface.apA.logEvent
import video.reface.apA.refaceApp
import video.reface.apA.reface.FreeSwapsLimitException
import video.reface.apA.util.LiveResult

abstract class BaseSwapViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        val TAG = BaseSwapViewModel::class.java.simpleName
    }

    abstract val swapObject: MutableLiveData<LiveResult<Uri>>
    val swapTimeToWait = MutableLiveData<Int>()

    var resultFiles: ArrayList<File> = arrayListOf()

    val disposable = CompositeDisposable()
    /**
     * A SingleSubject keeps only its first result, so a second status check in the same view model
     * does not change the value already emitted.
     */
    val swapsAllowed = SingleSubject.create<Boolean>()

    fun checkStatusAndSwap(objectToSwap: ObjectToSwap) {
        val reface = refaceApp().reface
        val subscription = reface.accountStatus()
            .doOnSuccess { status ->
                if (status.is_bro != refaceApp().billing.broPurchased) {
                    refaceApp().analyticsDelegate.defaults.logEvent("bro_status_mismatch",
                            "instance_user_id" to refaceApp().instanceId.id)
                }
                swapsAllowed.onSuccess(status.allow_swap)
                // The limit failure is posted only when the server refuses and no local purchase
                // exists, so a local purchase overrides the server's refusal.
                if (!status.allow_swap && !refaceApp().billing.broPurchased) {
                    // postValue can be called from any thread, so the callback's thread does not
                    // matter here.
                    swapObject.postValue(LiveResult.Failure(
                            FreeSwapsLimitException(
                                    status.is_bro,
                                    status.swap_limits.recovery_time.next_recovery,
                                    status.swap_limits.recovery_time.full_recovery
                            )
                    ))
                } else {
                    // This path always passes an empty ad token.
                    doSwap(objectToSwap, "")
                }
            }
            // A failed status check fails the swap, so its dialog shows.
            .subscribe({ }, { swapsAllowed.onError(it); swapObject.postValue(LiveResult.Failure(it)) })
        // Registering the subscription lets onCleared cancel a status request that is still
        // pending.
        subscription.disposedBy(disposable)
    }

    abstract fun doSwap(objectToSwap: ObjectToSwap, adToken: String)

    public override fun onCleared() {
        disposable.dispose()
        resultFiles.forEach {
            // The result of delete is ignored, so a file that cannot be removed is skipped
            // silently.
            it.delete()
        }
    }
}

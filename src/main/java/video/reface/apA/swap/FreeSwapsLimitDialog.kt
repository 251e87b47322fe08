/*
 * Shows a bottom sheet when free swaps run out, offering a close button, a purchase screen and a
 * rewarded ad, plus a countdown to the next free swap. The host activity must implement Listener,
 * which onAttach enforces by casting the context. The ad button sets watchAd before dismissing,
 * and onDismiss passes that flag to the listener. The countdown reads an absolute deadline from
 * the arguments, re-renders it once a second on the main thread, and dismisses the sheet when it
 * reaches zero. Its subscription is kept in disposable and released in onDestroy.
 */
package video.reface.apA.swap

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import video.reface.apA.R
import video.reface.apA.breadcrumb
import video.reface.apA.billing.BuyActivity
import video.reface.apA.sentryError

class FreeSwapsLimitDialog : BottomSheetDialogFragment() {

    companion object {
        val TAG: String = FreeSwapsLimitDialog::class.java.simpleName
    }

    interface Listener {
        fun onLimitsDismiss(watchedAd: Boolean)
        fun onWatchRewardedAd()
    }

    private lateinit var listener: Listener
    /**
     * Only the watch-ad button sets this to true; every later dismissal reports it through
     * onDismiss.
     */
    private var watchAd = false
    /**
     * Holds the countdown subscription from onViewCreated, which stays live until onDestroy.
     */
    private var disposable: Disposable? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement Listener fails here with ClassCastException.
        listener = context as? Listener ?: throw ClassCastException("${context} should implement ${Listener::class.java}")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            // Forces the sheet fully open once shown, so the whole layout is visible without
            // dragging.
            setOnShowListener {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        breadcrumb(javaClass.simpleName, "onCreateView")
        return inflater.inflate(R.layout.fragment_free_swaps_limit_dialog, container, false)
    }

    override fun onDestroy() {
        breadcrumb(javaClass.simpleName, "onDestroy")
        this.disposable?.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs for every way the sheet closes, including the timer reaching zero and each button.
        listener.onLimitsDismiss(watchAd)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<FloatingActionButton>(R.id.buttonClose).setOnClickListener {
            dismissAllowingStateLoss()
            listener.onLimitsDismiss(false)
        }

        requireView().findViewById<MaterialButton>(R.id.buttonBuy).setOnClickListener {
            val intent = Intent(activity, BuyActivity::class.java)
            // Falls back to "unknown" when there are no arguments or the key is absent.
            intent.putExtra("previous_screen", arguments?.getString("previous_screen") ?: "unknown")
            intent.putExtra("SOURCE_EXTRA", "out_of_refaces")
            // The request is started from the activity, so the activity receives the result, not
            // this fragment.
            activity!!.startActivityForResult(intent, 42)
        }

        requireView().findViewById<MaterialButton>(R.id.buttonWatchAd).setOnClickListener {
            // Set before dismissing so the onDismiss that follows reports true.
            watchAd = true
            listener.onWatchRewardedAd()
            dismissAllowingStateLoss()
        }

        // The arguments must exist and hold an epoch-millisecond deadline, which is compared
        // against System.currentTimeMillis.
        val nextTime = arguments!!.getLong("next-time")

        // Ticks every second, showing the time left until the next free swap
        disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Example: 3,725,000 ms left gives 3725 s, so hours 1 → "01", minutes 125/60 = 2 →
                // "02", seconds 5 → "05", shown as "01:02:05".
                val timeLeft = (nextTime - System.currentTimeMillis()).coerceAtLeast(0)
                if(timeLeft > 0) {
                    val timeLeftSec = timeLeft / 1000
                    val hoursPart = hhmmss(timeLeftSec / 3600)
                    val minutesPart = hhmmss(timeLeftSec % 3600 / 60)
                    val secondsPart = hhmmss(timeLeftSec % 60)
                    val resultStr = StringBuilder().apply {
                        // The hours field is left out when it is zero, so 125 s renders as
                        // "02:05".
                        if (hoursPart != "00") append("$hoursPart:")
                        append("$minutesPart:")
                        append("$secondsPart")
                    }.toString()

                    requireView().findViewById<TextView>(R.id.timerValue).text = " $resultStr"
                } else {
                    // Once the deadline has passed, the sheet closes; the resulting onDestroy
                    // disposes the interval.
                    dismissAllowingStateLoss()
                }
            },{
                // Errors end the subscription, so the timer stops updating after logging.
                sentryError(
                    javaClass.simpleName,
                    "error updating next swap timer",
                    it
                )
            })
    }

    /**
     * Pads single digits to two characters; longer values, such as 100 hours, are returned
     * unchanged.
     */
    private fun hhmmss(n: Long): String{
        return with(n.toString()){
            if(length == 1) "0$this"
            else this
        }
    }
}
